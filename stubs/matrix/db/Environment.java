/*
 * Stand-in for the platform kernel's Environment: a host setting is the JVM system property of
 * that name, else the environment variable, else the text "null".
 */
package matrix.db;

import matrix.util.MatrixException;

public class Environment {

	public static String getValue(Context pContext, String pName) throws MatrixException {
		String lValue = System.getProperty(pName, System.getenv(pName));
		return lValue == null ? "null" : lValue;
	}
}
