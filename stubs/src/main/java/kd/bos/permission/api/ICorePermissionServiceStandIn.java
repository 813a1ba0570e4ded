// Stand-in for the platform's ICorePermissionServiceStandIn: plain; only the members this project calls.
package kd.bos.permission.api;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** No data rules on multi-select base-data fields are registered. */
public class ICorePermissionServiceStandIn implements ICorePermissionService {

	@Override
	public Set<String> getMulBdPropKeysByHasSetDataRule(Long userId, String appId, String entityNumber, Map<String, Object> customParams) {
		return new HashSet<>();
	}

	@Override
	public boolean existsMulBdPropDataRule(Long userId, String appId, String entityNumber, String fieldKey, Map<String, Object> customParams) {
		return false;
	}
}
