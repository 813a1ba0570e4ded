// Stand-in for the platform's DistributeSessionlessCache: plain; only the members this project calls.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A key/value cache over static in-memory maps shared by cache name. A key holds either a string
 * or a region (a map of field -> string); a timeout makes the key expire.
 */
public class DistributeSessionlessCache {

	private static final Map<String, Map<String, Entry>> STORES = new ConcurrentHashMap<>();

	private static final class Entry {
		final Object value;
		volatile long expireAt;

		Entry(Object value, long expireAt) {
			this.value = value;
			this.expireAt = expireAt;
		}

		boolean expired() {
			return expireAt > 0 && System.currentTimeMillis() > expireAt;
		}
	}

	private final Map<String, Entry> store;

	DistributeSessionlessCache(String name) {
		this.store = STORES.computeIfAbsent(name == null ? "" : name, k -> new ConcurrentHashMap<>());
	}

	private Entry entry(String key) {
		Entry e = store.get(key);
		if (e != null && e.expired()) {
			store.remove(key, e);
			return null;
		}
		return e;
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> region(String type, boolean create) {
		Entry e = entry(type);
		if (e != null && e.value instanceof Map) {
			return (Map<String, String>) e.value;
		}
		if (!create) {
			return null;
		}
		Entry fresh = new Entry(new ConcurrentHashMap<String, String>(), 0);
		store.put(type, fresh);
		return (Map<String, String>) fresh.value;
	}

	private static long expireAt(long timeout, TimeUnit unit) {
		return timeout <= 0 ? 0 : System.currentTimeMillis() + unit.toMillis(timeout);
	}

	public String get(String key) {
		Entry e = entry(key);
		return e != null && e.value instanceof String ? (String) e.value : null;
	}

	/** The value of one field of a region (null when absent). */
	@SuppressWarnings("unchecked")
	public <T> T get(String type, String key) {
		Map<String, String> region = region(type, false);
		return region == null || key == null ? null : (T) region.get(key);
	}

	/** A copy of all fields of a region (empty when absent). */
	public Map<String, String> getAll(String type) {
		Map<String, String> region = region(type, false);
		return region == null ? new HashMap<>() : new HashMap<>(region);
	}

	public boolean contains(String key) {
		return entry(key) != null;
	}

	public void put(String key, String value) {
		put(key, value, 0, TimeUnit.SECONDS);
	}

	public void put(String key, String value, int timeoutSeconds) {
		put(key, value, timeoutSeconds, TimeUnit.SECONDS);
	}

	public void put(String key, String value, int timeout, TimeUnit unit) {
		if (value == null) {
			store.remove(key);
		} else {
			store.put(key, new Entry(value, expireAt(timeout, unit)));
		}
	}

	public void put(String type, String key, String value) {
		synchronized (store) {
			region(type, true).put(key, value);
		}
	}

	/** Sets a field of a region and the region's timeout in seconds. */
	public void put(String type, String key, String value, int timeoutSeconds) {
		put(type, key, value, timeoutSeconds, TimeUnit.SECONDS);
	}

	public void put(String type, String key, String value, int timeout, TimeUnit unit) {
		synchronized (store) {
			region(type, true).put(key, value);
			store.get(type).expireAt = expireAt(timeout, unit);
		}
	}

	/** Adds the fields to a region and sets the region's timeout in seconds. */
	public void put(String type, Map<String, String> values, int timeoutSeconds) {
		synchronized (store) {
			Map<String, String> region = region(type, true);
			values.forEach((k, v) -> {
				if (k != null && v != null) {
					region.put(k, v);
				}
			});
			store.get(type).expireAt = expireAt(timeoutSeconds, TimeUnit.SECONDS);
		}
	}

	public void remove(String key) {
		store.remove(key);
	}

	public void remove(String type, String key) {
		Map<String, String> region = region(type, false);
		if (region != null && key != null) {
			region.remove(key);
		}
	}
}
