// Stand-in for the platform's ThreadCache: plain; only the members this project calls.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

/** Values kept for the current thread. */
public class ThreadCache {

	private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

	private ThreadCache() {
	}

	public static void put(String key, Object value) {
		VALUES.get().put(key, value);
	}

	public static Object get(String key) {
		return VALUES.get().get(key);
	}
}
