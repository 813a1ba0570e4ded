// Stand-in for the platform's ParameterReader: plain; only the members this project calls.
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.param.AppParam;
import kd.bos.param.constant.UserParaType;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Parameters of bills and the public parameters. No bill parameter object is registered here, so
 * none is found; public parameters are the scope "public" of SystemParamServiceHelper.setParameter.
 */
public class ParameterReader {

	private static final Map<String, DynamicObject> BILL_PARAMETERS = new ConcurrentHashMap<>();
	private static final Map<String, BillParam> BILL_PARAMS = new ConcurrentHashMap<>();

	private ParameterReader() {
	}

	/** The bill form's parameter object (null when none was registered). */
	public static DynamicObject getBillParameter(String formId) {
		return formId == null ? null : BILL_PARAMETERS.get(formId);
	}

	/** The bill form's parameters by property name (null when none were registered). */
	public static Map<String, Object> loadBillParameterObjectFromCache(String formId) {
		DynamicObject parameter = getBillParameter(formId);
		if (parameter == null) {
			return null;
		}
		Map<String, Object> values = new HashMap<>();
		for (IDataEntityProperty property : parameter.getDataEntityType().getProperties()) {
			values.put(property.getName(), parameter.get(property));
		}
		return values;
	}

	/** The bill form's cached parameter settings (empty settings when none were kept). */
	public static BillParam loadBillParameterFormCache(String formId) {
		return formId == null ? new BillParam() : BILL_PARAMS.computeIfAbsent(formId, k -> new BillParam());
	}

	/** The public parameters (scope "public" of the system parameters). */
	public static Map<String, Object> loadPublicParameterFromCache() {
		return SystemParamServiceHelper.loadAppParameterFromCache(new AppParam("public", null, null, null));
	}

	/** A user's option parameters of a form: none are stored. */
	public static DynamicObject getUserOptionParameter(long userId, String formId, String templateFormId, UserParaType type, String key) {
		return null;
	}
}
