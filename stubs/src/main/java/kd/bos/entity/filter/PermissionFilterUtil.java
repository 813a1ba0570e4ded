// Stand-in for the platform's PermissionFilterUtil: plain; only the members this project calls.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.DimensionPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

/** Filters a list adds for data states and permissions. */
public class PermissionFilterUtil {

	/** The "view" permission item. */
	private static final String VIEW_PERM_ITEM = "47150e89000000ac";

	private PermissionFilterUtil() {
	}

	/** Audited data only (bill status "C"), when the entity has a bill status field; else null. */
	public static QFilter getApprovedFilter(EntityType entityType) {
		if (entityType == null) {
			return null;
		}
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (property instanceof BillStatusProp && !"enable".equals(property.getName())) {
				return new QFilter(property.getName(), "=", "C");
			}
		}
		return null;
	}

	/** Enabled data only (enable = "1"), when the entity has an enable field; else null. */
	public static QFilter getUsedFilter(EntityType entityType) {
		if (entityType == null || entityType.getProperty("enable") == null) {
			return null;
		}
		return new QFilter("enable", "=", "1");
	}

	/** The entity's main organisation property, or null. */
	public static MainOrgProp getMainOrgProp(MainEntityType entityType) {
		if (entityType == null) {
			return null;
		}
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (property instanceof MainOrgProp) {
				return (MainOrgProp) property;
			}
		}
		return null;
	}

	/** The organisations the current user may view the entity in (from the permission service's grants). */
	public static List<Long> getMainOrgIds(MainEntityType entityType, String entityNumber, String appId) {
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		List<Long> ids = new ArrayList<>();
		if (permissionService == null) {
			return ids;
		}
		DimensionPermOrgResult result = permissionService.getAllPermDimObj(RequestContext.get().getCurrUserId(), appId,
				entityNumber, VIEW_PERM_ITEM);
		if (result != null && result.getMainDimension() != null && result.getMainDimension().getHasPermOrgs() != null) {
			ids.addAll(result.getMainDimension().getHasPermOrgs());
		}
		return ids;
	}

	/** Special data-permission rules of the user on the entity; none are kept, so no filter (null). */
	public static QFilter getSpecialDataPermissionFilter(String bizAppId, String entityNumber, String permItem,
			ITimeService timeService, IUserService userService) {
		return null;
	}
}
