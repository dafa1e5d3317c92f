/*
 * Stand-in for the platform framework's MqlUtil: runs the command through the kernel stand-in.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MqlUtil {

	public static String mqlCommand(Context pContext, String pCommand, String... pArgs) throws FrameworkException {
		try {
			return MQLCommand.exec(pContext, pCommand, pArgs);
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}
}
