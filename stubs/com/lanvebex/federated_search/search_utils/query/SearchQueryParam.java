/*
 * Stand-in for the platform search client's query: it keeps what the caller sets.
 */
package com.lanvebex.federated_search.search_utils.query;

import java.util.List;

public class SearchQueryParam {
	private String _query;
	private int _start;
	private int _nresults;
	private String _label;
	private boolean _withNLS;
	private List<String> _selectPredicate;

	public String getQuery() {
		return _query;
	}

	public void setQuery(String pQuery) {
		_query = pQuery;
	}

	public int getStart() {
		return _start;
	}

	public void setStart(int pStart) {
		_start = pStart;
	}

	public int getNresults() {
		return _nresults;
	}

	public void setNresults(int pNresults) {
		_nresults = pNresults;
	}

	public void setLabel(String pLabel) {
		_label = pLabel;
	}

	public void setWithNLS(boolean pWithNLS) {
		_withNLS = pWithNLS;
	}

	public List<String> getSelectPredicate() {
		return _selectPredicate;
	}

	public void setSelectPredicate(List<String> pSelectPredicate) {
		_selectPredicate = pSelectPredicate;
	}
}
