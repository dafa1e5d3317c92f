/*
 * Stand-in for the platform's people schema names.
 */
package com.matrixone.vplm.posbusinessmodel;

public class PeopleConstants {
	public static final String TYPE_GROUP = "Group";
	public static final String TYPE_GROUP_PROXY = "Group Proxy";
	public static final String RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT = "Assigned Security Context";
	public static final String RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT = "Group Assigned Security Context";
	public static final String RELATIONSHIP_SECURITY_CONTEXT_ROLE = "Security Context Role";
}
