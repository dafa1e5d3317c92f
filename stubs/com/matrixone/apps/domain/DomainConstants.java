/*
 * Stand-in for the platform framework's DomainConstants.
 */
package com.matrixone.apps.domain;

public class DomainConstants {
	public static final String SELECT_ATTRIBUTE_TITLE = "attribute[Title]";
}
