/*
 * Stand-in for the platform registry client's answer: the platforms found.
 */
package com.lanvebex.registry.client;

import java.util.List;

public class PlatformListDTO {
	private final List<PlatformDTO> _platforms;

	PlatformListDTO(List<PlatformDTO> pPlatforms) {
		_platforms = pPlatforms;
	}

	public List<PlatformDTO> getPlatforms() {
		return _platforms;
	}
}
