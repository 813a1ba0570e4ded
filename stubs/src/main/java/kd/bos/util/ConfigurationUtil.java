// Stand-in for the platform's ConfigurationUtil: plain; only the members this project calls.
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Configuration items are system properties; a change made through {@link #setProperty} reaches the observers of that key. */
public class ConfigurationUtil {

	private static final Map<String, List<ConfigurationChangeListener>> OBSERVERS = new ConcurrentHashMap<>();

	private ConfigurationUtil() {
	}

	public static void observeChange(String key, ConfigurationChangeListener listener) {
		OBSERVERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	/** Sets the system property and tells its observers. */
	public static void setProperty(String key, String value) {
		System.setProperty(key, value);
		for (ConfigurationChangeListener listener : OBSERVERS.getOrDefault(key, List.of())) {
			listener.onChange(key, value);
		}
	}
}
