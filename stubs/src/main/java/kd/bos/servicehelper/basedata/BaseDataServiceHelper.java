// Stand-in for the platform's BaseDataServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.orm.query.QFilter;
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

	/**
	 * Moves a stored group node under a new parent node ("parent"); false when either is not stored. The
	 * long number ("longnumber") of the node, and of each lower node, then starts with the new parent's.
	 */
	public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp groupProp) {
		String entityNumber = groupProp.getBaseEntityId();
		DynamicObject node = BusinessDataServiceHelper.loadSingleFromCache(currentId, entityNumber, "parent");
		DynamicObject parent = BusinessDataServiceHelper.loadSingleFromCache(newParentId, entityNumber, "id");
		if (node == null || parent == null || !node.containsProperty("parent")) {
			return false;
		}
		node.set("parent", parent);
		String oldLongNumber = node.containsProperty("longnumber") ? node.getString("longnumber") : null;
		if (oldLongNumber != null) {
			IDataEntityProperty parentProp = node.getDataEntityType().getProperties().get("parent");
			String dlm = parentProp instanceof ParentBasedataProp ? ((ParentBasedataProp) parentProp).getLongNumberDLM() : ".";
			String parentLongNumber = parent.getString("longnumber");
			String newLongNumber = (parentLongNumber == null || parentLongNumber.isEmpty() ? "" : parentLongNumber + dlm)
					+ oldLongNumber.substring(oldLongNumber.lastIndexOf(dlm) + 1);
			QFilter lower = new QFilter("longnumber", "like", oldLongNumber + dlm + "%");
			for (DynamicObject row : BusinessDataServiceHelper.loadFromCache(entityNumber, "longnumber", new QFilter[] { lower }).values()) {
				row.set("longnumber", newLongNumber + row.getString("longnumber").substring(oldLongNumber.length()));
				BusinessDataServiceHelper.save(row);
			}
			node.set("longnumber", newLongNumber);
		}
		BusinessDataServiceHelper.save(node);
		return true;
	}

	/** The default control strategy of a base entity: none is configured. */
	public static DynamicObject getDefaultCtrlStrtgy(String entityNumber) {
		return null;
	}
}
