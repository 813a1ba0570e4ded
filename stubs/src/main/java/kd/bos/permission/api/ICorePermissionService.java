// Stand-in for the platform's ICorePermissionService: plain; only the members this project calls.
package kd.bos.permission.api;

import java.util.Map;
import java.util.Set;

/** Data rules on multi-select base-data fields. */
public interface ICorePermissionService {

	Set<String> getMulBdPropKeysByHasSetDataRule(Long userId, String appId, String entityNumber, Map<String, Object> customParams);

	boolean existsMulBdPropDataRule(Long userId, String appId, String entityNumber, String fieldKey, Map<String, Object> customParams);
}
