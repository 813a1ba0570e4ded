// Stand-in for the platform's AISystemTokenService: plain; only the members this project calls.
package kd.bos.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The AI platform: its public parameters (aiserver, aiappid, aiprivatekey) are set by the host;
 * each token request is recorded where the caller can read it back; the token comes from the
 * stand-in AI server the host set with {@link #setServer} (none: no token).
 */
public class AISystemTokenService {

	private static final Map<String, String> PARAMETERS = new ConcurrentHashMap<>();
	private static final List<Map<String, Object>> TOKEN_REQUESTS = new CopyOnWriteArrayList<>();
	private static volatile Function<Map<String, Object>, Object> server;

	private AISystemTokenService() {
	}

	public static void setPublicParameter(String key, String value) {
		PARAMETERS.put(key, value);
	}

	public static String getPublicParameter(String key) {
		return key == null ? null : PARAMETERS.get(key);
	}

	/** Sets the stand-in AI server: it receives each recorded token request and returns the token. */
	public static void setServer(Function<Map<String, Object>, Object> remote) {
		server = remote;
	}

	/** Records the token request to the AI server; its answer is the token (null without a server). */
	public static Object getToken(Boolean regenerate) {
		Map<String, Object> request = new HashMap<>();
		request.put("aiserver", PARAMETERS.get("aiserver"));
		request.put("aiappid", PARAMETERS.get("aiappid"));
		request.put("regenerate", regenerate);
		TOKEN_REQUESTS.add(request);
		Function<Map<String, Object>, Object> remote = server;
		return remote == null ? null : remote.apply(request);
	}

	/** The token requests made so far, oldest first. */
	public static List<Map<String, Object>> getTokenRequests() {
		return new ArrayList<>(TOKEN_REQUESTS);
	}
}
