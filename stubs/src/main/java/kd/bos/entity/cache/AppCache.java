// Stand-in for the platform's AppCache: plain; only the members this project calls.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

/** Per-application shared caches: in-memory maps shared by app id. */
public class AppCache {

	private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

	private AppCache() {
	}

	public static IAppCache get(String appId) {
		return CACHES.computeIfAbsent(String.valueOf(appId), k -> new MapAppCache());
	}

	private static final class MapAppCache implements IAppCache {

		private final Map<String, Object> values = new ConcurrentHashMap<>();

		@Override
		public void put(String key, Object value) {
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
		}

		/** A value stored as JSON text is parsed into the asked type. */
		@Override
		public <T> T get(String key, Class<T> type) {
			Object value = values.get(key);
			if (value == null || type.isInstance(value)) {
				return type.cast(value);
			}
			String json = value instanceof String ? (String) value : JSON.toJSONString(value);
			return JSON.parseObject(json, type);
		}
	}
}
