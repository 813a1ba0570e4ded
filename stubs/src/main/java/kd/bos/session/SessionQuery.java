// Stand-in for the platform's SessionQuery: plain; only the members this project calls.
package kd.bos.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The login sessions per account, as the host adds them with {@link #addSession}. */
public class SessionQuery {

	private static final Map<String, List<SessionInfo>> SESSIONS = new ConcurrentHashMap<>();

	private SessionQuery() {
	}

	public static void addSession(String accountId, SessionInfo session) {
		SESSIONS.computeIfAbsent(accountId, k -> new CopyOnWriteArrayList<>()).add(session);
	}

	/** The sessions of the account (empty when none were added). */
	public static List<SessionInfo> getUserSessions(String accountId) {
		List<SessionInfo> sessions = accountId == null ? null : SESSIONS.get(accountId);
		return sessions == null ? new ArrayList<>() : new ArrayList<>(sessions);
	}
}
