package com.lanvebex.enocommon.services;

import com.matrixone.apps.domain.util.MapList;

import java.util.Locale;
import java.util.Map;

/**
 *  Utility class to help sorting
 *
 */
public class ENOCSSortServices {

	/**
	 * Method to sort a maplist on a key (asc or desc)
	 *
	 * @param mapList
	 *            maplist to sort.
	 * @param sortkey key of the value to sort on; "name" sorts on last name then first name.
	 * @param Ascending true or false.
	 *
	 * @return sorted maplist
	 */
	public static MapList sortMapList(MapList mapList, String sortkey, boolean Ascending) {
		// Sorts in place with quicksort, which is not stable; the list is also returned. An empty
		// list gives fin -1 and returns at once.
		return sortMapList(mapList, sortkey, 0, mapList.size() - 1, Ascending);
	}

	private static MapList sortMapList(MapList maplist, String sortkey, int init, int fin,
	                                   boolean Ascending) {
		if (init < fin) {
			// The middle element is used as the pivot, which avoids the worst case on input that
			// is already sorted.
			int pivot = part(maplist, sortkey, init, fin, init + (fin - init) / 2, Ascending);
			MapList sortedList = sortMapList(maplist, sortkey, init, pivot - 1, Ascending);
			sortedList = sortMapList(sortedList, sortkey, pivot + 1, fin, Ascending);

			return sortedList;
		} else {
			return maplist;
		}
	}

	private static int part(MapList maplist, String sortkey, int init, int fin, int pivot,
	                        boolean Ascending) {
		swap(maplist, pivot, fin);

		int j = init;
		String pivotKey = getValue(maplist, sortkey, fin);

		for (int i = init; i < fin; i++) {

			// Elements compared "<= pivot" are moved left when ascending, and "> pivot" when
			// descending.
			if (getValue(maplist, sortkey, i).compareTo(pivotKey) <= 0 == Ascending) {
				swap(maplist, i, j);
				j++;
			}
		}
		swap(maplist, fin, j);
		return j;
	}

	private static void swap(MapList maplist, int first, int second) {
		Map<String, String> temp = (Map<String, String>) maplist.get(first);
		maplist.set(first, maplist.get(second));
		maplist.set(second, temp);
	}

	//return value to sort in upper case
	private static String getValue(MapList maplist, String sortkey, int i) {
		String str = "";
		Map<String, String> obj = (Map<String, String>) maplist.get(i);

		if ("name".equals(sortkey)) {
			String lastName = obj.get("attribute[Last Name]");
			String firstName = obj.get("attribute[First Name]");
			// A missing attribute becomes the text "null" in the sort key.
			str = lastName + " " + firstName;
		} else {
			str = obj.get(sortkey);
		}
		// A map with no value for sortkey causes a NullPointerException. Uppercasing with the
		// default locale makes the comparison case-insensitive.
		return str.toUpperCase(Locale.getDefault());
	}

}
