// Stand-in for the platform's PermissionServiceStandIn: plain; only the members this project calls.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Answers from the grants registered with PermissionServiceHelper.grant. No data rules, special
 * rules or field rules are registered: a granted user's data is not narrowed further.
 */
public class PermissionServiceStandIn implements PermissionService {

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

	/** No field rules are registered. */
	@Override
	public FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber) {
		return null;
	}

	@Override
	public PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req) {
		return PermissionServiceHelper.fieldControlRules2RuleMap(req);
	}

	/** The service keeps no list of a form's permission items: an empty map, so no control is hidden by it. */
	@Override
	public Map<String, Boolean> getHasPermItems(long userId, String appId, String entityNumber) {
		return new HashMap<>();
	}

	/** No data rule is registered: no filter. */
	@Override
	public QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams) {
		return null;
	}

	/** A granted item holds in every organisation; without the grant, in none. */
	@Override
	public DimensionPermOrgResult getAllPermDimObj(long userId, String appId, String entityNumber, String permItemId) {
		boolean all = PermissionServiceHelper.hasSpecificPerm(userId, appId, entityNumber, permItemId);
		return new DimensionPermOrgResult(new HasPermOrgResult(all, new ArrayList<>()), new HasPermOrgResult(all, new ArrayList<>()));
	}
}
