// Stand-in for the ad mediation SDK's settings: keeps the bound platforms in order and the key.
// The adapter classes named are not loaded.
package com.rentanix.adlib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdlibConfig {

	private static final AdlibConfig instance = new AdlibConfig();

	private final Map<String, String> platforms = new LinkedHashMap<String, String>();
	private String adlibKey = "";

	public static AdlibConfig getInstance() {
		return instance;
	}

	public void bindPlatform(String name, String className) {
		platforms.put(name, className);
	}

	public void setAdlibKey(String key) {
		adlibKey = key;
	}

	boolean hasKey() {
		return adlibKey != null && adlibKey.length() > 0;
	}

	List<String> platformNames() {
		return new ArrayList<String>(platforms.keySet());
	}
}
