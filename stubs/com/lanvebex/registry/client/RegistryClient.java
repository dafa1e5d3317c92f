/*
 * Stand-in for the platform registry client. It reads the registry document at its URL (http: or
 * file:), a JSON list of platforms such as
 * [{"id":"OnPremise","services":[{"id":"swym","url":"http://host/swym"}]}].
 */
package com.lanvebex.registry.client;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RegistryClient {
	private static final RegistryClient INSTANCE = new RegistryClient();

	private String _url;

	public static RegistryClient getInstance() {
		return INSTANCE;
	}

	public void setUrl(String pUrl) {
		_url = pUrl;
	}

	/**
	 * @return the platforms with that id, each holding only the service asked for
	 */
	public PlatformListDTO getServicesByPlatformNoAuth(String pPlatformId, String pServiceId) throws IOException {
		JsonArray lDocument;
		try (InputStream lIn = new URL(_url).openStream(); JsonReader lReader = Json.createReader(lIn)) {
			lDocument = lReader.readArray();
		}
		List<PlatformDTO> lPlatforms = new ArrayList<>();
		for (JsonObject lPlatform : lDocument.getValuesAs(JsonObject.class)) {
			if (pPlatformId.equals(lPlatform.getString("id"))) {
				List<ServiceDTO> lServices = new ArrayList<>();
				for (JsonObject lService : lPlatform.getJsonArray("services").getValuesAs(JsonObject.class)) {
					if (pServiceId.equals(lService.getString("id"))) {
						lServices.add(new ServiceDTO(lService.getString("url")));
					}
				}
				lPlatforms.add(new PlatformDTO(lServices));
			}
		}
		return new PlatformListDTO(lPlatforms);
	}
}
