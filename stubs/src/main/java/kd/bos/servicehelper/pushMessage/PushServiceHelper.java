// Stand-in for the platform's PushServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.pushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Web-socket pushes: each send is recorded (action, parameter, users) where the caller can read it back. */
public class PushServiceHelper {

	private static final List<Map<String, Object>> SENT = new CopyOnWriteArrayList<>();

	private PushServiceHelper() {
	}

	public static void sendWebSocketAction(String actionName, Object param, List<String> userIds) {
		Map<String, Object> sent = new HashMap<>();
		sent.put("action", actionName);
		sent.put("param", param);
		sent.put("userIds", userIds == null ? new ArrayList<>() : new ArrayList<>(userIds));
		SENT.add(sent);
	}

	/** The pushes sent so far, oldest first. */
	public static List<Map<String, Object>> getSentActions() {
		return new ArrayList<>(SENT);
	}
}
