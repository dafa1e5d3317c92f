/*
 * Tests ENOCSSortServices.sortMapList on three people: ascending and descending by a plain key,
 * ignoring case, and by "name", which orders by last name and then first name.
 */
package com.lanvebex.enocommon.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.matrixone.apps.domain.util.MapList;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ENOCSSortServicesTest {

	private static MapList people() {
		MapList lList = new MapList();
		lList.add(Map.of("attribute[First Name]", "Zoe", "attribute[Last Name]", "adams", "city", "Oslo"));
		lList.add(Map.of("attribute[First Name]", "Ann", "attribute[Last Name]", "Lee", "city", "berlin"));
		lList.add(Map.of("attribute[First Name]", "Bob", "attribute[Last Name]", "Adams", "city", "Rome"));
		return lList;
	}

	/**
	 * Lists the values of pKey in the list's order.
	 */
	private static List<Object> column(MapList pList, String pKey) {
		return pList.stream().map(m -> m.get(pKey)).toList();
	}

	@Test
	void sortMapListSortsByKeyWithoutCase() {
		assertEquals(List.of("berlin", "Oslo", "Rome"), column(ENOCSSortServices.sortMapList(people(), "city", true), "city"));
	}

	@Test
	void sortMapListSortsDescendingAndByLastThenFirstName() {
		assertEquals(List.of("Rome", "Oslo", "berlin"), column(ENOCSSortServices.sortMapList(people(), "city", false), "city"));
		// adams and Adams tie on last name, so first names decide: Bob, then Zoe, then Ann Lee.
		assertEquals(List.of("Bob", "Zoe", "Ann"), column(ENOCSSortServices.sortMapList(people(), "name", true), "attribute[First Name]"));
	}
}
