// Stand-in for the platform's SessionManager: plain; only the members this project calls.
package kd.bos.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Session values of the login layer: the CSRF token of each global session (none is set here). */
public class SessionManager {

	private static final Map<String, String> CSRF_TOKENS = new ConcurrentHashMap<>();

	private SessionManager() {
	}

	/** The session's CSRF token (null when none was set). */
	public static String getCSRFTokenValue(String globalSessionId) {
		return globalSessionId == null ? null : CSRF_TOKENS.get(globalSessionId);
	}
}
