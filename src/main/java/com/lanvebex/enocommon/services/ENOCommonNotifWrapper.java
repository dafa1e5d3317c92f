/*
 * Resolves the notification service endpoint for the context's tenant and sends calls to it
 * without the session-bound HTTP client. Through the inherited callApi, requests go through the
 * overridden call, which loads the URL directly.
 */
package com.lanvebex.enocommon.services;

import com.lanvebex.rest.client.ENO3DResponseWrapper;
import com.lanvebex.rest.client.ENO3DRestURLLoader;

import jakarta.json.JsonObject;

import java.util.Map;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOCommonNotifWrapper extends ENOCommonAPIWrapper {
	private static Logger _trace = LoggerFactory.getLogger(ENOCommonNotifWrapper.class);
	
	public ENOCommonNotifWrapper(Context context) {
		super(context);
	}
	
	/**
	 * 
	 * @return url or null if error
	 */
	public String getNotifURL() {
		String url = null;
		try {
			url = getServiceUrl("3dnotifications");
			_trace.debug("ENOCommonNotifWrapper : Notification URL : " + url);
			// The notify path is appended only after a successful lookup. If the lookup throws,
			// the error is logged and null is returned.
			url = url + "/api/notify";
		} catch (Exception e) {
			_trace.error(e.toString());
		}
		return url;
	}
	
	/*
	 * Loads the URL directly with ENO3DRestURLLoader instead of going through the ENOCommonHttpClient
	 */
	@Override
	protected ENO3DResponseWrapper call(String method, String url, String contentType, String sBody, Map<String, String> securityHeader) throws Exception {
		// No HTTP session or proxy ticket is involved here, so the login-error reply built in the
		// base call never happens on this path.
		ENO3DRestURLLoader loader = new ENO3DRestURLLoader();
		JsonObject ecResponse = loader.loadUrl(url, method, contentType, sBody, securityHeader);
		return new ENO3DResponseWrapper(ecResponse);
	}
}
