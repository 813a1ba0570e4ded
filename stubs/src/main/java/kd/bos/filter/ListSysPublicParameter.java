// Stand-in for the platform's ListSysPublicParameter: plain; only the members this project calls.
package kd.bos.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Custom list system parameters by key, as the host sets them. */
public class ListSysPublicParameter {

	private static final Map<String, Object> CUSTOM = new ConcurrentHashMap<>();

	private ListSysPublicParameter() {
	}

	/** Sets a custom parameter (host side); null removes it. */
	public static void setCustom(String key, Object value) {
		if (value == null) {
			CUSTOM.remove(key);
		} else {
			CUSTOM.put(key, value);
		}
	}

	/** The custom parameter, or null when not set. */
	public static Object loadCustom(String key) {
		return CUSTOM.get(key);
	}
}
