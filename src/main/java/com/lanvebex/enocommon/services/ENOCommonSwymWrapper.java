/*
 * Looks up the swym service base URL for a given context and tenant, returning null when the
 * lookup fails.
 */
package com.lanvebex.enocommon.services;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOCommonSwymWrapper extends ENOCommonAPIWrapper {
	private static Logger _trace = LoggerFactory.getLogger(ENOCommonSwymWrapper.class);
	
	public ENOCommonSwymWrapper(Context context, String tenant) {
		super(context, tenant);
	}
	
	/**
	 * 
	 * @return url or null if error
	 */
	public String getURL() {
		String url = null;
		try {
			// Returns the base URL unchanged, with no path appended. An exception is logged and
			// turns into a null return.
			url = getServiceUrl("swym");
			_trace.debug("ENOCommonSwymWrapper URL : " + url);
		} catch (Exception e) {
			_trace.error(e.toString());
		}
		return url;
	}
}
