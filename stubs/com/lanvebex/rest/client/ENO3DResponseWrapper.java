/*
 * Stand-in for the platform REST client's reply: status, body and headers.
 */
package com.lanvebex.rest.client;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.ws.rs.core.Response;

import java.util.LinkedHashMap;
import java.util.Map;

public class ENO3DResponseWrapper {
	private final int _status;
	private final String _body;
	private final String _reason;
	private final Map<String, String> _headers = new LinkedHashMap<>();

	/**
	 * @param pResponse a reply of the form {responsecode, body, responseheaders}
	 */
	public ENO3DResponseWrapper(JsonObject pResponse) {
		_status = pResponse.getInt("responsecode");
		_body = pResponse.getString("body");
		_reason = null;
		pResponse.getJsonObject("responseheaders")
				.forEach((lName, lValue) -> _headers.put(lName, ((JsonString) lValue).getString()));
	}

	public ENO3DResponseWrapper(int pStatus, String pBody, String pReason) {
		_status = pStatus;
		_body = pBody;
		_reason = pReason;
	}

	public JsonObject toJson() {
		JsonObjectBuilder lHeaders = Json.createObjectBuilder();
		_headers.forEach(lHeaders::add);
		return toJson(_status, _body, lHeaders);
	}

	/** The reply's shape: {responsecode, body, responseheaders}. */
	static JsonObject toJson(int pStatus, String pBody, JsonObjectBuilder pHeaders) {
		return Json.createObjectBuilder().add("responsecode", pStatus).add("body", pBody)
				.add("responseheaders", pHeaders).build();
	}

	public Response toResponse() {
		Response.ResponseBuilder lBuilder = _reason == null ? Response.status(_status) : Response.status(_status, _reason);
		_headers.forEach(lBuilder::header);
		return lBuilder.entity(_body).build();
	}
}
