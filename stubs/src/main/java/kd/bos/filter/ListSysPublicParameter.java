// Stand-in for the platform's ListSysPublicParameter: plain; only the members this project calls.
package kd.bos.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Custom list system parameters by key; none is set in this stand-in. */
public class ListSysPublicParameter {

	private static final Map<String, Object> CUSTOM = new ConcurrentHashMap<>();

	private ListSysPublicParameter() {
	}

	/** The custom parameter, or null when not set. */
	public static Object loadCustom(String key) {
		return CUSTOM.get(key);
	}
}
