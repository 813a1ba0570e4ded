// Stand-in for the platform's PermissionService: plain; only the members this project calls.
package kd.bos.permission.api;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;

/** The permission service. */
public interface PermissionService {

	boolean matchDataRule(long userId, String appId, String entityNumber, String permItemId, QFilter[] filters);

	QFilter getOperationRuleFilter(String appId, String entityNumber, String operationKey, StringBuilder notMatchTips);

	FieldControlRules getFieldControlRules(long userId, String appId, String entityNumber);

	PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req);

	Map<String, Boolean> getHasPermItems(long userId, String appId, String entityNumber);

	QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams);

	DimensionPermOrgResult getAllPermDimObj(long userId, String appId, String entityNumber, String permItemId);
}
