/*
 * Stand-in for the platform's group proxy schema names.
 */
package com.matrixone.vplm.posbusinessmodel;

public class GroupProxy {
	public static final String SELECT_ATTR_GROUP_URI = "attribute[Group URI]";
}
