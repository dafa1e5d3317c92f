package com.lanvebex.enocommon.services;

import jakarta.json.Json;
import com.lanvebex.cv.query.search.CVSearch;
import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParam;

import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Adapts a CVSearch session to IRunnableSearch. It collects every hit of a query across all pages
 * and returns them keyed by their "fsid" value.
 */
public class ENO3DSearchAdaptor implements IRunnableSearch {

	private CVSearch search;

	private static XLogger _log = XLoggerFactory.getXLogger(ENO3DSearchAdaptor.class);

	/**
	 * Opens the search session once per adaptor, so every later run reuses the same CVSearch. A
	 * FederatedSearchException is logged and rethrown wrapped in a MatrixException, so callers
	 * only see the declared type.
	 */
	public ENO3DSearchAdaptor(Context context) throws MatrixException {
		// Start the search Session
		try {
			this.search = new CVSearch(context);
		} catch (FederatedSearchException e) {
			_log.error("Impossible to get Fed Search", e);
			throw new MatrixException(e);
		}
	}

	/**
	 * The query string is ignored, because the query parameters hold the same query and runSearch
	 * fetches every page itself. The query parameters must be a SearchQueryParam, otherwise the cast
	 * throws ClassCastException before any search runs.
	 */
	@Override
	public HashMap<String, JsonObject> run(String query, Object queryParam, boolean isInnovation) throws MatrixException {
		return runSearch((SearchQueryParam) queryParam, isInnovation);
	}

	/**
	 * Calls the search repeatedly until the number of collected hits reaches the total the server
	 * reports, or a page comes back empty. Any failure inside the loop, including a null answer or a
	 * null result list, is rethrown as a MatrixException and nothing is returned.
	 */
	private HashMap<String, JsonObject> runSearch(SearchQueryParam search_parameters, boolean isInnovation)
			throws MatrixException {

		_log.debug("searchContentFedSearch: start Search");

		JSONAnswer json_answer;

		List<JSONHit> list_hits = new ArrayList<>();
		long nb_total_objects = 0;
		long number_objects_left_to_retrieve;

		try {

			// We call the Method Search, page by page, until every hit is retrieved
			do {
				// The start offset equals the number of hits already collected. With 250 hits in
				// total and 100 per page, the starts are 0, 100 and 200. This mutates the caller's
				// query object, so its start stays at the last offset used.
				search_parameters.setStart(list_hits.size());
				json_answer = search.run(search_parameters);

				// We add the hits to the List
				list_hits.addAll(json_answer.results);

				// this line is used to track the number of returned objects so far
				int nbr_of_results = list_hits.size();

				// The total is read again on every page, so a change in the server-side count is
				// picked up before the remaining count is computed. A page with no hits ends the
				// loop even while the total stays above the collected count.
				nb_total_objects = json_answer.infos.nhits;
				// For example, with 250 hits in total and 200 collected, 50 remain and another
				// page is requested. Zero or a negative value stops the loop, including when the
				// server reports 0 hits after the first call.
				number_objects_left_to_retrieve = nb_total_objects - nbr_of_results;

				_log.debug("searchContentFedSearch: next Search page");

			} while (number_objects_left_to_retrieve > 0 && !json_answer.results.isEmpty());

		} catch (Exception e) {
			_log.error("Search on FedSearch Failed", e);
			throw new MatrixException(e);
		}
		_log.debug("searchContentFedSearch: end Search");

		return treatResult(list_hits, isInnovation);

	}

	/**
	 * Builds one JSON object per hit from a fixed set of attribute names and drops all other
	 * attributes. Each hit is processed in its own try block, so a failing hit is logged and
	 * skipped while the others are still returned.
	 */
	private HashMap<String, JsonObject> treatResult(List<JSONHit> list_hits, boolean isInnovation) {

		HashMap<String, JsonObject> listResult = new HashMap<String, JsonObject>();
		JsonObject jsonResult;
		for (JSONHit jhit : list_hits) {

			try {
				_log.debug("treatSearchResultsFedSearch MY RESULT !");

				// We retrieve all the values for the attributes
				if (null == jhit) {
					continue;
				}
				List<JSONHit.HitAttribute> listAttributes = jhit.attributes;

				_log.debug("PRINT RESULT");

				JsonObjectBuilder obj = Json.createObjectBuilder();
				JsonArrayBuilder fschildrenid=Json.createArrayBuilder();
				JsonArrayBuilder originalpointedId=Json.createArrayBuilder();
				// For Each attribute
				String attributeValue;
				// Only the first value of each attribute is read. An attribute with an empty value
				// list throws here and causes the whole hit to be skipped.
				for (JSONHit.HitAttribute hitAttribute : listAttributes) {

					attributeValue = (String) hitAttribute.value.get(0);

					_log.debug(hitAttribute.name + " as " + hitAttribute.format + " : ( " + attributeValue + " ) ");
					if("resourceid".equals(hitAttribute.name))
					{
						obj.add("physicalid", attributeValue);
					}else if("fsid".equals(hitAttribute.name))
					{
						obj.add("fsid", attributeValue);
					}else if("fschildrenids".equals(hitAttribute.name))
					{
						// Repeated "fschildrenids" attributes accumulate into one array, each
						// formatted by formatStepPath according to isInnovation. The scalar fields
						// instead take the value of their single attribute.
						fschildrenid.add(ENOModelCommonServices.formatStepPath(attributeValue,isInnovation));
					}else if("label".equals(hitAttribute.name))
					{
						obj.add("label", attributeValue);
					}else if("parentid".equals(hitAttribute.name))
					{
						obj.add("parentid", attributeValue);
					}else if("drivefolderpath".equals(hitAttribute.name))
					{
						obj.add("drivefolderpath", attributeValue);
					}else if("originallocation".equals(hitAttribute.name))
					{
						obj.add("originallocation", attributeValue);
					}else if("fileextension".equals(hitAttribute.name))
					{
						obj.add("fileextension", attributeValue);
					}else if("processingstatus_cadfile_xcad".equals(hitAttribute.name))
					{
						obj.add("processingstatus_cadfile_xcad", attributeValue);
					}else if("originalpointed".equals(hitAttribute.name))
					{
						originalpointedId.add(ENOModelCommonServices.formatStepPath(attributeValue,isInnovation));
					}else if("modified".equals(hitAttribute.name))
					{
						obj.add("modified", attributeValue);
					}
				}

				// Both arrays are always added, even when empty, so consumers can rely on these
				// keys being present.
				obj.add("fschildrenids", fschildrenid);
				obj.add("originalpointed", originalpointedId);
				jsonResult=obj.build();
				// A hit without an "fsid" attribute makes getString throw, and the hit is skipped.
				// Hits that share an fsid overwrite each other, so only the last one is kept.
				listResult.put(jsonResult.getString("fsid"), jsonResult);
			} catch (Exception ex) {
				_log.error("FAIL",ex);
			}
		} // end of for
		return listResult;
	}

}
