// Stand-in for the platform's AISystemTokenService: plain; only the members this project calls.
package kd.bos.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The AI platform: its public parameters (aiserver, aiappid, aiprivatekey) are set by the host;
 * each token request is recorded where the caller can read it back; the token is issued here, as
 * the AI platform would: one per app id (aiappid), kept until a request asks to regenerate it.
 */
public class AISystemTokenService {

	private static final Map<String, String> PARAMETERS = new ConcurrentHashMap<>();
	private static final List<Map<String, Object>> TOKEN_REQUESTS = new CopyOnWriteArrayList<>();
	private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

	private AISystemTokenService() {
	}

	public static void setPublicParameter(String key, String value) {
		PARAMETERS.put(key, value);
	}

	public static String getPublicParameter(String key) {
		return key == null ? null : PARAMETERS.get(key);
	}

	/** Records the token request; the app's token, a new one when regenerate is true or the app has none. */
	public static Object getToken(Boolean regenerate) {
		Map<String, Object> request = new HashMap<>();
		request.put("aiserver", PARAMETERS.get("aiserver"));
		request.put("aiappid", PARAMETERS.get("aiappid"));
		request.put("regenerate", regenerate);
		TOKEN_REQUESTS.add(request);
		String appId = String.valueOf(PARAMETERS.get("aiappid"));
		if (Boolean.TRUE.equals(regenerate)) {
			TOKENS.remove(appId);
		}
		return TOKENS.computeIfAbsent(appId, k -> UUID.randomUUID().toString());
	}

	/** The token requests made so far, oldest first. */
	public static List<Map<String, Object>> getTokenRequests() {
		return new ArrayList<>(TOKEN_REQUESTS);
	}
}
