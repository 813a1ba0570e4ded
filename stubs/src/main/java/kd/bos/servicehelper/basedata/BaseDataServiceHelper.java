// Stand-in for the platform's BaseDataServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Base-data groups over the stored data. */
public class BaseDataServiceHelper {

	/** Deletes the group nodes from the store of the group's base entity. */
	public OperationResult deleteFormGroup(Object[] nodeIds, GroupProp groupProp) {
		BusinessDataServiceHelper.delete(groupProp.getBaseEntityId(), nodeIds);
		OperationResult result = new OperationResult();
		result.setSuccess(true);
		result.setSuccessPkIds(nodeIds == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(nodeIds)));
		return result;
	}

	/** Moves a stored group node under a new parent node ("parent"); false when either is not stored. */
	public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp groupProp) {
		String entityNumber = groupProp.getBaseEntityId();
		DynamicObject node = BusinessDataServiceHelper.loadSingleFromCache(currentId, entityNumber, "parent");
		DynamicObject parent = BusinessDataServiceHelper.loadSingleFromCache(newParentId, entityNumber, "id");
		if (node == null || parent == null || !node.containsProperty("parent")) {
			return false;
		}
		node.set("parent", parent);
		BusinessDataServiceHelper.save(node);
		return true;
	}

	/** The default control strategy of a base entity: none is configured. */
	public static DynamicObject getDefaultCtrlStrtgy(String entityNumber) {
		return null;
	}
}
