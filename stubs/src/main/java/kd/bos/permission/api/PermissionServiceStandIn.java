// Stand-in for the platform's PermissionServiceStandIn: plain; only the members this project calls.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Answers from the grants registered with PermissionServiceHelper.grant and the field rules registered
 * with restrictFields. No data rules or special rules are registered: a granted user's data is not narrowed further.
 */
public class PermissionServiceStandIn implements PermissionService {

	private static final Map<String, FieldControlRule> FIELD_RULES = new ConcurrentHashMap<>();

	private static final Map<String, List<Long>> ORG_GRANTS = new ConcurrentHashMap<>();

	/** The data matches when the user holds the permission item (no data rule narrows it). */
	@Override
	public boolean matchDataRule(long userId, String appId, String entityNumber, String permItemId, QFilter[] filters) {
		return PermissionServiceHelper.hasSpecificPerm(userId, appId, entityNumber, permItemId);
	}

	/** No special operation rule is registered. */
	@Override
	public QFilter getOperationRuleFilter(String appId, String entityNumber, String operationKey, StringBuilder notMatchTips) {
		return null;
	}

	/** Host-facing: the fields of an entity the user may not read or not write. */
	public static void restrictFields(long userId, String entityNumber, Set<String> canNotRead, Set<String> canNotWrite) {
		FieldControlRule rule = new FieldControlRule();
		rule.setCanNotReadFields(canNotRead);
		rule.setCanNotWriteFields(canNotWrite);
		FIELD_RULES.put(userId + "|" + entityNumber, rule);
	}

	/** The field rules registered for the user on the entity (in any app); null when none are. */
	@Override
	public FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber) {
		FieldControlRule rule = FIELD_RULES.get(userId + "|" + entityNumber);
		if (rule == null) {
			return null;
		}
		FieldControlRules rules = new FieldControlRules();
		rules.setRule(rule);
		return rules;
	}

	@Override
	public PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req) {
		return PermissionServiceHelper.fieldControlRules2RuleMap(req);
	}

	/** Each permission item granted on the entity (to any user), with whether this user holds it (in the app, when one is given). */
	@Override
	public Map<String, Boolean> getHasPermItems(long userId, String appId, String entityNumber) {
		Map<String, Boolean> items = new HashMap<>();
		for (String item : PermissionServiceHelper.grantedItems(entityNumber)) {
			items.put(item, PermissionServiceHelper.hasSpecificPerm(userId, appId == null || appId.isEmpty() ? null : appId, entityNumber, item));
		}
		return items;
	}

	/** No data rule is registered: no filter. */
	@Override
	public QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams) {
		return null;
	}

	/**
	 * Host-facing: the item is granted to the user on the entity only in these organisations (null or
	 * empty: the grant holds in every organisation again).
	 */
	public static void grantInOrgs(long userId, String entityNumber, String permItemId, List<Long> orgIds) {
		if (orgIds == null || orgIds.isEmpty()) {
			ORG_GRANTS.remove(userId + "|" + entityNumber + "|" + permItemId);
		} else {
			ORG_GRANTS.put(userId + "|" + entityNumber + "|" + permItemId, new ArrayList<>(orgIds));
		}
	}

	/**
	 * The organisations of an item granted in some organisations only (grantInOrgs); a granted item holds in
	 * every organisation (all the stored ones, "bos_org"); without the grant, in none.
	 */
	@Override
	public DimensionPermOrgResult getAllPermDimObj(long userId, String appId, String entityNumber, String permItemId) {
		List<Long> orgs = ORG_GRANTS.get(userId + "|" + entityNumber + "|" + permItemId);
		boolean all = orgs == null && PermissionServiceHelper.hasSpecificPerm(userId, appId, entityNumber, permItemId);
		if (orgs == null) {
			orgs = new ArrayList<>();
			if (all) {
				for (Object pk : BusinessDataServiceHelper.loadFromCache("bos_org", null, null).keySet()) {
					orgs.add(Long.valueOf(pk.toString()));
				}
			}
		}
		return new DimensionPermOrgResult(new HasPermOrgResult(all, orgs), new HasPermOrgResult(all, new ArrayList<>(orgs)));
	}
}
