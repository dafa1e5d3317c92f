/*
 * Stand-in for the platform framework's FrameworkUtil: an empty or "OnPremise" tenant is on
 * premise.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class FrameworkUtil {

	public static boolean isOnPremise(Context pContext) throws FrameworkException {
		return pContext.getTenant().isEmpty() || "OnPremise".equals(pContext.getTenant());
	}
}
