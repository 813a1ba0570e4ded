// Stand-in for the platform's OrgUnitServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.org;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.org.model.OrgRelationParam;

/** Organisation relations, as the host registers them. */
public class OrgUnitServiceHelper {

	private static final Map<String, Long> RELATIONS = new ConcurrentHashMap<>();

	private OrgUnitServiceHelper() {
	}

	/** Host-facing: the organisation related to orgId by the relation type (its number). */
	public static void registerRelation(String relationNumber, long orgId, long relatedOrgId) {
		RELATIONS.put(relationNumber + "/" + orgId, relatedOrgId);
	}

	/** The related organisation for a form's default value; 0 when no relation is registered. */
	public static long getOrgForFormDefValue(OrgRelationParam param) {
		Long related = param == null ? null : RELATIONS.get(param.getNumber() + "/" + param.getOrgId());
		return related == null ? 0L : related;
	}
}
