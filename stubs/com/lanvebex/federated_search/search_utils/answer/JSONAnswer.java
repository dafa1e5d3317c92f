/*
 * Stand-in for the platform search client's answer: one page of hits and the number matched.
 */
package com.lanvebex.federated_search.search_utils.answer;

import java.util.List;

public class JSONAnswer {
	public List<JSONHit> results;
	public Infos infos = new Infos();

	public static class Infos {
		public long nhits;
	}
}
