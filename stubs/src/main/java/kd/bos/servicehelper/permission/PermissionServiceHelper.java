// Stand-in for the platform's PermissionServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;

/**
 * Function permissions from the grants the host registered with {@link #grant}: a user holds a
 * permission item on an entity only when it was granted; nothing granted means refused.
 */
public class PermissionServiceHelper {

	private static final class Grant {
		final long userId;
		final String appId;
		final String entityNumber;
		final String permItemId;

		Grant(long userId, String appId, String entityNumber, String permItemId) {
			this.userId = userId;
			this.appId = appId;
			this.entityNumber = entityNumber;
			this.permItemId = permItemId;
		}
	}

	private static final List<Grant> GRANTS = new CopyOnWriteArrayList<>();

	private PermissionServiceHelper() {
	}

	/** Grants the user a permission item on an entity within an app (a null app grants it in every app). */
	public static void grant(long userId, String appId, String entityNumber, String permItemId) {
		GRANTS.add(new Grant(userId, appId, entityNumber, permItemId));
	}

	private static boolean granted(long userId, String appId, String entityNumber, String permItemId) {
		for (Grant g : GRANTS) {
			if (g.userId == userId && Objects.equals(g.entityNumber, entityNumber) && Objects.equals(g.permItemId, permItemId)
					&& (appId == null || g.appId == null || g.appId.equals(appId))) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
		return granted(userId, appId, entityNumber, permItemId);
	}

	/** Each item with whether the user holds it on the entity (in any app). */
	public static Map<String, Boolean> checkMultiPermItemInfos(long userId, String entityNumber, Set<String> permItemIds, boolean checkApp) {
		Map<String, Boolean> result = new HashMap<>();
		if (permItemIds != null) {
			for (String item : permItemIds) {
				result.put(item, granted(userId, null, entityNumber, item));
			}
		}
		return result;
	}

	/** The permission items granted on the entity, to any user. */
	public static Set<String> grantedItems(String entityNumber) {
		Set<String> items = new HashSet<>();
		for (Grant g : GRANTS) {
			if (Objects.equals(g.entityNumber, entityNumber)) {
				items.add(g.permItemId);
			}
		}
		return items;
	}

	/** Whether the user holds any permission granted within the app (a grant made with no app counts in none). */
	public static boolean checkUserBizApp(long userId, String appId) {
		for (Grant g : GRANTS) {
			if (g.userId == userId && g.appId != null && g.appId.equals(appId)) {
				return true;
			}
		}
		return false;
	}

	/** 1 when the user holds the item on the entity, else 0 (grants are not limited by organisation). */
	public static int checkFunctionPermission(long userId, long orgId, String entityNumber, String permItemId) {
		return granted(userId, null, entityNumber, permItemId) ? 1 : 0;
	}

	/** 1 when the user holds the item on the entity within the app, else 0 (grants are not limited by dimension). */
	public static int checkPermission(long userId, String dimType, long dimId, String appId, String entityNumber, String permItemId) {
		return granted(userId, appId, entityNumber, permItemId) ? 1 : 0;
	}

	public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
		return userId != null && granted(userId, appId, entityNumber, permItemId);
	}

	/** The field rule of each row of the request (a copy of the rules' one rule), by the row's primary key. */
	public static PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req) {
		Map<String, FieldControlRule> byRow = new HashMap<>();
		FieldControlRule rule = req.getFieldControlRules() == null ? null : req.getFieldControlRules().getRule();
		if (rule != null && req.getRows() != null) {
			for (DynamicObject row : req.getRows()) {
				FieldControlRule copy = new FieldControlRule();
				copy.setCanNotReadFields(new HashSet<>(rule.getCanNotReadFields()));
				copy.setCanNotWriteFields(new HashSet<>(rule.getCanNotWriteFields()));
				byRow.put(String.valueOf(row.getPkValue()), copy);
			}
		}
		return new PermRes<>(byRow);
	}
}
