// Stand-in for the platform's CtsyApiDispatchServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.ctsy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;

/**
 * Calls to another tenant's web API. Each call is recorded (tenantCode, accountId, path, params or
 * body) where the caller can read it back; the answer comes from the stand-in server the host set
 * with {@link #setServer} (none: no answer).
 */
public class CtsyApiDispatchServiceHelper {

	private static final List<Map<String, Object>> CALLS = new CopyOnWriteArrayList<>();

	private static volatile Function<Map<String, Object>, Object> server;

	private CtsyApiDispatchServiceHelper() {
	}

	/** Sets the stand-in server: it receives each recorded call and returns the answer (a Map for invokeWebApi, a JSON text or Map for post). */
	public static void setServer(Function<Map<String, Object>, Object> remote) {
		server = remote;
	}

	/** The calls made so far, oldest first. */
	public static List<Map<String, Object>> getCalls() {
		return new ArrayList<>(CALLS);
	}

	public static Object invokeWebApi(String tenantCode, String accountId, String path, Map<String, Object> params) {
		Map<String, Object> call = record(tenantCode, accountId, path);
		call.put("params", params);
		Function<Map<String, Object>, Object> remote = server;
		return remote == null ? null : remote.apply(call);
	}

	/** Posts a JSON body; the answer is JSON text ("{}" without a server). */
	public static String post(String tenantCode, String accountId, String path, String body) {
		Map<String, Object> call = record(tenantCode, accountId, path);
		call.put("body", body);
		Function<Map<String, Object>, Object> remote = server;
		Object answer = remote == null ? null : remote.apply(call);
		if (answer == null) {
			return "{}";
		}
		return answer instanceof String ? (String) answer : JSON.toJSONString(answer);
	}

	private static Map<String, Object> record(String tenantCode, String accountId, String path) {
		Map<String, Object> call = new HashMap<>();
		call.put("tenantCode", tenantCode);
		call.put("accountId", accountId);
		call.put("path", path);
		CALLS.add(call);
		return call;
	}
}
