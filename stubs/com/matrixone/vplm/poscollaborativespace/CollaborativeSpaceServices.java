/*
 * Stand-in for the platform's collaborative space services, reading the person's assigned
 * security contexts.
 */
package com.matrixone.vplm.poscollaborativespace;

import com.matrixone.vplm.posbusinessmodel.SecurityContext;

import matrix.db.Context;
import matrix.util.MatrixException;

public class CollaborativeSpaceServices {

	public boolean isSecurityContextAssigned(Context pContext, String pUser, String pRole, String pCompany,
			String pProject) throws MatrixException {
		return SecurityContext.getAssignedContexts(pUser).contains(pRole + "." + pCompany + "." + pProject);
	}
}
