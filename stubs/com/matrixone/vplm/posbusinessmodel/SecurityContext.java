/*
 * Stand-in for the platform's security contexts: a person's assigned contexts are read from the
 * business object table, and the preferred one is kept per person ("" when unset).
 */
package com.matrixone.vplm.posbusinessmodel;

import com.matrixone.apps.common.Person;
import com.matrixone.apps.domain.util.MapList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.BusinessObjectTable;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class SecurityContext {
	public static final String RELATIONSHIP_SECURITYCONTEXT_ORGANIZATION = "Security Context Organization";
	public static final String RELATIONSHIP_SECURITYCONTEXT_PROJECT = "Security Context Project";
	public static final String RELATIONSHIP_SECURITY_CONTEXT_ROLE = PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE;
	public static final String SELECT_RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION_TO_NAME = "from[" + RELATIONSHIP_SECURITYCONTEXT_ORGANIZATION + "].to.name";
	public static final String SELECT_RELATIONSHIP_SECURITY_CONTEXT_PROJECT_TO_NAME = "from[" + RELATIONSHIP_SECURITYCONTEXT_PROJECT + "].to.name";

	private static final Map<String, String> _preferred = new ConcurrentHashMap<>();

	public static String getPreferredSecurityContext(Context pContext, String pUser) throws MatrixException {
		return _preferred.getOrDefault(pUser, "");
	}

	public static void setPreferredSecurityContext(Context pContext, String pUser, String pSecurityContext) throws MatrixException {
		_preferred.put(pUser, pSecurityContext);
	}

	/**
	 * @return one map with "name" for each context assigned to the person
	 */
	public static MapList getSecurityContexts(Context pContext, Person pPerson, String pNamePattern,
			StringList pSelects, String pWhere, boolean pActiveOnly) throws MatrixException {
		MapList lContexts = new MapList();
		for (String lName : getAssignedContexts(pPerson.getName())) {
			lContexts.add(Map.of("name", lName));
		}
		return lContexts;
	}

	/**
	 * @return the names of the contexts assigned to that person, empty when there is no such person
	 */
	public static List<String> getAssignedContexts(String pUser) {
		Map<String, List<String>> lPerson = BusinessObjectTable.find("Person", "name", pUser);
		return lPerson == null ? List.of()
				: lPerson.getOrDefault("from[" + PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].to.name", List.of());
	}
}
