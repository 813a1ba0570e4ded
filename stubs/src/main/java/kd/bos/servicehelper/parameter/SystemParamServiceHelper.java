// Stand-in for the platform's SystemParamServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.param.FormConfigParam;

/**
 * System parameters by scope (an app id, a custom parameter group number): the host sets them
 * with {@link #setParameter}; a parameter never set reads as absent.
 */
public class SystemParamServiceHelper {

	private static final Map<String, Map<String, Object>> PARAMETERS = new ConcurrentHashMap<>();

	private SystemParamServiceHelper() {
	}

	/** Sets a parameter of a scope (an app id, or a custom parameter group number). */
	public static void setParameter(String scope, String key, Object value) {
		PARAMETERS.computeIfAbsent(scope, k -> new ConcurrentHashMap<>()).put(key, value);
	}

	static Map<String, Object> scope(String scope) {
		Map<String, Object> values = scope == null ? null : PARAMETERS.get(scope);
		return values == null ? new HashMap<>() : new HashMap<>(values);
	}

	/** The system parameters sent to the client (none are kept beside the scoped ones). */
	public static FormConfigParam getConfig() {
		return new FormConfigParam();
	}

	/** The parameters of the app (an empty map when none were set). */
	public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
		return scope(param == null ? null : param.getAppId());
	}

	public static Object loadAppParameterFromCache(AppParam param, String key) {
		return loadAppParameterFromCache(param).get(key);
	}

	/** The asked keys of the custom parameter group, as text. */
	public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
		Map<String, String> result = new HashMap<>();
		if (param == null) {
			return result;
		}
		scope(param.getGroupNumber()).forEach((k, v) -> {
			if (v != null && (param.getSearchKeySet() == null || param.getSearchKeySet().contains(k))) {
				result.put(k, v.toString());
			}
		});
		return result;
	}

	/** Whether the list opens the form's bills for viewing: the parameter "isViewBill" set in the form's scope; null when not set. */
	public static Boolean isViewBill(String formId) {
		Object value = scope(formId).get("isViewBill");
		return value == null ? null : Boolean.valueOf(value.toString());
	}
}
