// Stand-in for the platform's IPrivacyDataPermissionServiceStandIn: plain; only the members this project calls.
package kd.bos.db.privacy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

/** Strategies come from grants the host registered with {@link #grant}; nothing granted gives null (stay masked). */
public class IPrivacyDataPermissionServiceStandIn implements IPrivacyDataPermissionService {
	private static final Map<String, String> GRANTS = new ConcurrentHashMap<>();

	public static void grant(String entityNumber, String propName, String operateType, String strategy) {
		GRANTS.put(entityNumber + "." + propName + "." + operateType, strategy);
	}

	@Override
	public String getDesensitizeStrategy(String entityNumber, String propName, String operateType, DynamicObject dataEntity) {
		return GRANTS.get(entityNumber + "." + propName + "." + operateType);
	}
}
