/*
 * Stand-in for the platform registry client's platform entry.
 */
package com.lanvebex.registry.client;

import java.util.List;

public class PlatformDTO {
	private final List<ServiceDTO> _services;

	PlatformDTO(List<ServiceDTO> pServices) {
		_services = pServices;
	}

	public List<ServiceDTO> getServices() {
		return _services;
	}
}
