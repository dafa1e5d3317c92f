/*
 * Stand-in for the platform framework's PropertyUtil: a symbolic schema name gives the name
 * without its prefix, "role_CompanyName" gives "CompanyName".
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {

	public static String getSchemaProperty(Context pContext, String pSymbolicName) {
		return pSymbolicName.substring(pSymbolicName.indexOf('_') + 1);
	}
}
