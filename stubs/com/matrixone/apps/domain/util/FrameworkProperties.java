/*
 * Stand-in for the platform framework's FrameworkProperties: a property is the JVM system
 * property of that name.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class FrameworkProperties {

	public static String getProperty(Context pContext, String pKey) throws FrameworkException {
		String lValue = System.getProperty(pKey);
		if (lValue == null) {
			throw new FrameworkException("Property not found: " + pKey);
		}
		return lValue;
	}
}
