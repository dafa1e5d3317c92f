/*
 * Stand-in for the platform search client's hit: its attributes, each with one value.
 */
package com.lanvebex.federated_search.search_utils.answer;

import java.util.ArrayList;
import java.util.List;

public class JSONHit {
	public List<HitAttribute> attributes = new ArrayList<>();

	public static class HitAttribute {
		public String name;
		public String format;
		public List<Object> value;

		public HitAttribute(String pName, String pFormat, List<Object> pValue) {
			name = pName;
			format = pFormat;
			value = pValue;
		}
	}
}
