// Stand-in for the platform's UserConfigServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per-user settings: a key/value store per user id. */
public class UserConfigServiceHelper {

	private static final Map<Long, Map<String, String>> SETTINGS = new ConcurrentHashMap<>();

	private UserConfigServiceHelper() {
	}

	/** The user's setting under the key (null when none was stored). */
	public static String getSetting(long userId, String key) {
		Map<String, String> settings = SETTINGS.get(userId);
		return settings == null || key == null ? null : settings.get(key);
	}

	/** Stores the user's setting (a null value removes it); true when stored. */
	public static boolean setSetting(long userId, String key, String value) {
		if (key == null) {
			return false;
		}
		Map<String, String> settings = SETTINGS.computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
		if (value == null) {
			settings.remove(key);
		} else {
			settings.put(key, value);
		}
		return true;
	}

	public static void clearSetting(long userId, String key) {
		setSetting(userId, key, null);
	}
}
