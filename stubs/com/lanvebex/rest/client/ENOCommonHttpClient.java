/*
 * Stand-in for the platform REST client bound to a user's session. Sign-in is not rebuilt: the
 * session holds a proxy ticket for a service when it has the attribute "PROXY_TICKET_<service>".
 */
package com.lanvebex.rest.client;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class ENOCommonHttpClient {
	private static final CloseableHttpClient HTTP_CLIENT = HttpClients.createDefault();

	private final HttpSession _session;
	private final String _serviceId;

	public ENOCommonHttpClient(HttpSession pSession, String pServiceId) {
		_session = pSession;
		_serviceId = pServiceId;
	}

	public boolean hasProxyTicket() {
		return _session != null && _session.getAttribute("PROXY_TICKET_" + _serviceId) != null;
	}

	/**
	 * @return the live reply, for the caller to read
	 */
	public CloseableHttpResponse execute(ENOCommonClientRequest pRequest) throws IOException {
		RequestBuilder lBuilder = RequestBuilder.create(pRequest._method).setUri(pRequest._url);
		if (pRequest._contentType != null) {
			lBuilder.setHeader("Content-Type", pRequest._contentType);
		}
		if (pRequest._headers != null) {
			pRequest._headers.forEach(lBuilder::setHeader);
		}
		if (pRequest._body.length > 0) {
			lBuilder.setEntity(new ByteArrayEntity(pRequest._body));
		}
		return HTTP_CLIENT.execute(lBuilder.build());
	}

	/**
	 * @return the reply read into a wrapper, or null when the session holds no proxy ticket
	 */
	public ENO3DResponseWrapper executeAndConsume(ENOCommonClientRequest pRequest) throws IOException {
		if (!hasProxyTicket()) {
			return null;
		}
		try (CloseableHttpResponse lResponse = execute(pRequest)) {
			JsonObjectBuilder lHeaders = Json.createObjectBuilder();
			for (Header lHeader : lResponse.getAllHeaders()) {
				lHeaders.add(lHeader.getName(), lHeader.getValue());
			}
			String lBody = lResponse.getEntity() == null ? "" : EntityUtils.toString(lResponse.getEntity(), "UTF-8");
			return new ENO3DResponseWrapper(ENO3DResponseWrapper.toJson(lResponse.getStatusLine().getStatusCode(), lBody, lHeaders));
		}
	}
}
