/*
 * Stand-in for the platform framework's Person, read from the business object table.
 */
package com.matrixone.apps.common;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectTable;
import matrix.db.Context;

public class Person {
	public static final String ATTRIBUTE_FIRST_NAME = "First Name";
	public static final String ATTRIBUTE_LAST_NAME = "Last Name";

	private final Map<String, List<String>> _object;

	private Person(Map<String, List<String>> pObject) {
		_object = pObject;
	}

	public static Person getPerson(Context pContext, String pName) throws FrameworkException {
		Map<String, List<String>> lObject = BusinessObjectTable.find("Person", "name", pName);
		if (lObject == null) {
			throw new FrameworkException("Person " + pName + " does not exist");
		}
		return new Person(lObject);
	}

	public String getName() {
		return _object.get("name").get(0);
	}

	public String getAttributeValue(Context pContext, String pAttribute) throws FrameworkException {
		List<String> lValues = _object.getOrDefault("attribute[" + pAttribute + "]", List.of());
		return lValues.isEmpty() ? "" : lValues.get(0);
	}
}
