/*
 * Stand-in for the platform's search server: one in-memory index of hits, filled with add. It
 * understands the query language the library writes: name:value and name:"value" (compared
 * without case to any value of that attribute; [ds6w:type] names the attribute ds6w:type), AND,
 * OR, BOR (as OR) and parentheses.
 */
package com.lanvebex.cv.query.search;

import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import matrix.db.Context;

public class CVSearch {
	private static final List<Map<String, List<String>>> _index = new CopyOnWriteArrayList<>();

	private String _query;
	private int _pos;

	public CVSearch(Context pContext) throws FederatedSearchException {
	}

	/**
	 * Indexes a hit. pAttributes holds attribute name and value pairs; an attribute given several
	 * times holds several values.
	 */
	public static void add(String... pAttributes) {
		Map<String, List<String>> lHit = new HashMap<>();
		for (int i = 0; i + 1 < pAttributes.length; i += 2) {
			lHit.computeIfAbsent(pAttributes[i], k -> new ArrayList<>()).add(pAttributes[i + 1]);
		}
		_index.add(lHit);
	}

	/**
	 * @return the page of matching hits from the query's start, with the selected attributes only,
	 *         and the number of hits matched
	 */
	public synchronized JSONAnswer run(SearchQueryParam pQuery) throws FederatedSearchException {
		_query = pQuery.getQuery();
		_pos = 0;
		Predicate<Map<String, List<String>>> lMatch = parseOr();
		if (_pos != _query.length()) {
			throw new FederatedSearchException("Unexpected text in query at " + _pos + ": " + _query);
		}
		List<Map<String, List<String>>> lMatched = _index.stream().filter(lMatch).toList();

		JSONAnswer lAnswer = new JSONAnswer();
		lAnswer.infos.nhits = lMatched.size();
		lAnswer.results = new ArrayList<>();
		int lEnd = Math.min(lMatched.size(), pQuery.getStart() + pQuery.getNresults());
		for (Map<String, List<String>> lHit : lMatched.subList(Math.min(pQuery.getStart(), lEnd), lEnd)) {
			JSONHit lJsonHit = new JSONHit();
			for (String lSelect : pQuery.getSelectPredicate()) {
				for (String lValue : lHit.getOrDefault(lSelect, List.of())) {
					lJsonHit.attributes.add(new JSONHit.HitAttribute(lSelect, "string", List.of(lValue)));
				}
			}
			lAnswer.results.add(lJsonHit);
		}
		return lAnswer;
	}

	private Predicate<Map<String, List<String>>> parseOr() throws FederatedSearchException {
		Predicate<Map<String, List<String>>> lPredicate = parseAnd();
		while (keyword("OR") || keyword("BOR")) {
			lPredicate = lPredicate.or(parseAnd());
		}
		return lPredicate;
	}

	private Predicate<Map<String, List<String>>> parseAnd() throws FederatedSearchException {
		Predicate<Map<String, List<String>>> lPredicate = parseTerm();
		while (keyword("AND")) {
			lPredicate = lPredicate.and(parseTerm());
		}
		return lPredicate;
	}

	private Predicate<Map<String, List<String>>> parseTerm() throws FederatedSearchException {
		skipSpaces();
		if (next('(')) {
			Predicate<Map<String, List<String>>> lPredicate = parseOr();
			skipSpaces();
			if (!next(')')) {
				throw new FederatedSearchException("Missing ) in query: " + _query);
			}
			return lPredicate;
		}
		String lName;
		if (next('[')) {
			lName = readUntil(']');
			if (!next(':')) {
				throw new FederatedSearchException("Missing : in query: " + _query);
			}
		} else {
			lName = readUntil(':');
		}
		String lValue;
		if (next('"')) {
			lValue = readUntil('"');
		} else {
			int lStart = _pos;
			while (_pos < _query.length() && !Character.isWhitespace(_query.charAt(_pos)) && _query.charAt(_pos) != ')') {
				_pos++;
			}
			lValue = _query.substring(lStart, _pos);
		}
		return lHit -> lHit.getOrDefault(lName, List.of()).stream().anyMatch(lValue::equalsIgnoreCase);
	}

	/** Reads up to the character and steps over it. */
	private String readUntil(char pEnd) throws FederatedSearchException {
		int lEnd = _query.indexOf(pEnd, _pos);
		if (lEnd < 0) {
			throw new FederatedSearchException("Missing " + pEnd + " in query: " + _query);
		}
		String lText = _query.substring(_pos, lEnd);
		_pos = lEnd + 1;
		return lText;
	}

	private boolean keyword(String pKeyword) {
		skipSpaces();
		if (_query.startsWith(pKeyword + " ", _pos) || _query.startsWith(pKeyword + "(", _pos)) {
			_pos += pKeyword.length();
			return true;
		}
		return false;
	}

	private boolean next(char pChar) {
		if (_pos < _query.length() && _query.charAt(_pos) == pChar) {
			_pos++;
			return true;
		}
		return false;
	}

	private void skipSpaces() {
		while (_pos < _query.length() && Character.isWhitespace(_query.charAt(_pos))) {
			_pos++;
		}
	}
}
