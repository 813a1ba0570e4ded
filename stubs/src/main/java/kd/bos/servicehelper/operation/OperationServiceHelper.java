// Stand-in for the platform's OperationServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Runs an entity's operation on stored data without a view. */
public class OperationServiceHelper {

	private OperationServiceHelper() {
	}

	/**
	 * Runs the operation by key: a "delete" operation removes the objects from the store; any other
	 * operation type needs its data from a view and is refused.
	 */
	public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
		String type = null;
		List<Map<String, Object>> operations = EntityMetadataCache.getDataEntityOperate(entityNumber);
		if (operations != null) {
			for (Map<String, Object> operation : operations) {
				if (operationKey != null && operationKey.equals(operation.get("key"))) {
					type = (String) operation.get("type");
					break;
				}
			}
		}
		OperationResult result = new OperationResult();
		if ("delete".equals(type)) {
			BusinessDataServiceHelper.delete(entityNumber, pks);
			result.setSuccess(true);
			result.setSuccessPkIds(pks == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(pks)));
		} else {
			result.setSuccess(false);
			result.setMessage(String.format("Operation %s (%s) of %s cannot run without a view.", operationKey, type, entityNumber));
		}
		return result;
	}
}
