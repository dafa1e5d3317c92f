/*
 * Stand-in for the platform kernel's database: one in-memory table of business objects that every
 * kernel stand-in reads. Whoever runs the library (tests, the example) fills it with add.
 */
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusinessObjectTable {
	private static final List<Map<String, List<String>>> _objects = new CopyOnWriteArrayList<>();

	/**
	 * Adds a business object. pSelects holds selectable and value pairs, such as
	 * "attribute[First Name]", "Ann"; a selectable given several times holds several values.
	 */
	public static void add(String pType, String pName, String pPhysicalId, String... pSelects) {
		Map<String, List<String>> lObject = new HashMap<>();
		lObject.put("type", List.of(pType));
		lObject.put("name", List.of(pName));
		lObject.put("physicalid", List.of(pPhysicalId));
		for (int i = 0; i + 1 < pSelects.length; i += 2) {
			lObject.computeIfAbsent(pSelects[i], k -> new ArrayList<>()).add(pSelects[i + 1]);
		}
		_objects.add(lObject);
	}

	/**
	 * @return the selectable values of the first object of that type (any type when null) whose
	 *         selectable holds the value, or null when there is none
	 */
	public static Map<String, List<String>> find(String pType, String pSelect, String pValue) {
		for (Map<String, List<String>> lObject : _objects) {
			if ((pType == null || lObject.get("type").contains(pType))
					&& lObject.getOrDefault(pSelect, List.of()).contains(pValue)) {
				return lObject;
			}
		}
		return null;
	}
}
