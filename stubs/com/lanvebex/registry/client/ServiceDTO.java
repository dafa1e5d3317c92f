/*
 * Stand-in for the platform registry client's service entry.
 */
package com.lanvebex.registry.client;

public class ServiceDTO {
	private final String _url;

	ServiceDTO(String pUrl) {
		_url = pUrl;
	}

	public String getUrl() {
		return _url;
	}
}
