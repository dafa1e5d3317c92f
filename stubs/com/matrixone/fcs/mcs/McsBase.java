/*
 * Stand-in for the platform's file collaboration server base: a parameter resolves to its name.
 */
package com.matrixone.fcs.mcs;

public class McsBase {

	public static String resolveFcsParam(String pName) {
		return pName;
	}
}
