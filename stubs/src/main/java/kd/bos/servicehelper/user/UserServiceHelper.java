// Stand-in for the platform's UserServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Users' themes: none is set here, so each reads as an empty map. */
public class UserServiceHelper {

	private static final Map<Long, Map<String, Object>> THEMES = new ConcurrentHashMap<>();

	private UserServiceHelper() {
	}

	/** The user's theme: themeNum, themeName, themeVer (an empty map when none was set). */
	public static Map<String, Object> getUserThemeNumAndVer(Long userId) {
		Map<String, Object> theme = userId == null ? null : THEMES.get(userId);
		return theme == null ? new HashMap<>() : new HashMap<>(theme);
	}

	/** The user's theme information for the client (the same values). */
	public static Map<String, Object> getUserThemeNumAndVerNew(Long userId) {
		return getUserThemeNumAndVer(userId);
	}
}
