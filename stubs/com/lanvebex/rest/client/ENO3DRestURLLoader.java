/*
 * Stand-in for the platform REST client's URL loader: sends a request with java.net and returns
 * the reply as {responsecode, body, responseheaders}.
 */
package com.lanvebex.rest.client;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class ENO3DRestURLLoader {

	public JsonObject loadUrl(String pUrl, String pMethod, String pContentType, String pBody,
			Map<String, String> pHeaders) throws IOException {
		HttpURLConnection lConnection = (HttpURLConnection) new URL(pUrl).openConnection();
		lConnection.setRequestMethod(pMethod);
		if (pContentType != null) {
			lConnection.setRequestProperty("Content-Type", pContentType);
		}
		if (pHeaders != null) {
			pHeaders.forEach(lConnection::setRequestProperty);
		}
		if (pBody != null && !pBody.isEmpty()) {
			lConnection.setDoOutput(true);
			try (OutputStream lOut = lConnection.getOutputStream()) {
				lOut.write(pBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		try {
			int lCode = lConnection.getResponseCode();
			InputStream lIn = lCode >= 400 ? lConnection.getErrorStream() : lConnection.getInputStream();
			String lBody = "";
			if (lIn != null) {
				try (lIn) {
					lBody = new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			JsonObjectBuilder lHeaders = Json.createObjectBuilder();
			for (Map.Entry<String, List<String>> lHeader : lConnection.getHeaderFields().entrySet()) {
				if (lHeader.getKey() != null) {
					lHeaders.add(lHeader.getKey(), String.join(",", lHeader.getValue()));
				}
			}
			return ENO3DResponseWrapper.toJson(lCode, lBody, lHeaders);
		} finally {
			lConnection.disconnect();
		}
	}
}
