// Stand-in for the platform's ListPermissionService: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityType;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * The fields of a list the current user may not read, from the field control rules the permission
 * service answers (no rules: every field readable), and the check of a list filter against them.
 */
public final class ListPermissionService {

	private ListPermissionService() {
	}

	/** The fields of the entity the current user may not read in the list. */
	public static Set<String> getCanNotReadFields(String appId, String entityId, Long mainOrgId) {
		Set<String> fields = new HashSet<>();
		PermissionService service = ServiceFactory.getService(PermissionService.class);
		if (service == null || entityId == null) {
			return fields;
		}
		long userId = RequestContext.get().getCurrUserId();
		FieldControlRules rules = service.getFieldControlRules(userId, appId, entityId);
		FieldControlRule rule = rules == null ? null : rules.getRule();
		if (rule != null && rule.getCanNotReadFields() != null) {
			fields.addAll(rule.getCanNotReadFields());
		}
		return fields;
	}

	/** The filter fields (or their first segment, "org" of "org.name") the user may not read. */
	public static CheckFilterPermissionResult checkFilterPermission(List<String> selectFields, String appId,
			EntityType entityType, Long mainOrgId) {
		List<String> refused = new ArrayList<>();
		if (selectFields != null && !selectFields.isEmpty() && entityType != null) {
			Set<String> canNotRead = getCanNotReadFields(appId, entityType.getName(), mainOrgId);
			for (String field : selectFields) {
				String head = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
				if (canNotRead.contains(field) || canNotRead.contains(head)) {
					refused.add(field);
				}
			}
		}
		return new CheckFilterPermissionResult(refused);
	}
}
