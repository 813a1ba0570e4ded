// Stand-in for the platform's BillTypeDifferentialHelper: plain; only the members this project calls.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.DifferentialControlInfo;

/** Differential control (fields made must-input, shown, hidden or locked per bill type), from the rules the host registered. */
public class BillTypeDifferentialHelper {

	private static final Map<String, List<DifferentialControlInfo>> RULES = new ConcurrentHashMap<>();

	private BillTypeDifferentialHelper() {
	}

	/** Host-facing: the rules of a bill type of an entity, for the desktop or the mobile layout. */
	public static void register(String entityNumber, Long billTypeId, boolean isMobile, List<DifferentialControlInfo> infos) {
		RULES.put(key(entityNumber, billTypeId, isMobile), infos);
	}

	/** The registered rules; null when the bill type has none. */
	public static List<DifferentialControlInfo> getRuntimeDiffControlInfos(String entityNumber, Long billTypeId, boolean isMobile) {
		return RULES.get(key(entityNumber, billTypeId, isMobile));
	}

	private static String key(String entityNumber, Long billTypeId, boolean isMobile) {
		return entityNumber + "|" + billTypeId + "|" + isMobile;
	}
}
