/*
 * Stand-in for the platform REST client's request: URL, method, content type, body and headers.
 */
package com.lanvebex.rest.client;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ENOCommonClientRequest {
	final String _url;
	final String _method;
	final String _contentType;
	final byte[] _body;
	final Map<String, String> _headers;

	public ENOCommonClientRequest(String pUrl, String pMethod, String pContentType, String pBody,
			Map<String, String> pHeaders) {
		this(pUrl, pMethod, pContentType, pBody == null ? new byte[0] : pBody.getBytes(StandardCharsets.UTF_8), pHeaders);
	}

	/** Multipart request, whose body is already built. */
	public ENOCommonClientRequest(String pUrl, String pMethod, String pContentType, ByteArrayOutputStream pBody,
			Map<String, String> pHeaders) {
		this(pUrl, pMethod, pContentType, pBody.toByteArray(), pHeaders);
	}

	private ENOCommonClientRequest(String pUrl, String pMethod, String pContentType, byte[] pBody,
			Map<String, String> pHeaders) {
		_url = pUrl;
		_method = pMethod;
		_contentType = pContentType;
		_body = pBody;
		_headers = pHeaders;
	}
}
