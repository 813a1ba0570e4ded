/*
 * Supplies default values for fields on a bill form, preferring the defaults stored in the bill's
 * layout scheme over the form-level defaults of FormDefValueProvider. On first lookup it settles
 * the scheme id, taken from the constructor or else worked out from the view's bill show
 * parameter. It then loads that scheme's field-control rows once into a map keyed by field name.
 * Each field lookup reads that map, turns boolean defaults into Boolean values, and falls back to
 * the superclass when no usable layout value exists.
 */
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BillLayoutScheme;
import kd.bos.bill.BillShowParameter;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormDefValueProvider;

public class BillDefValueProvider extends FormDefValueProvider {
	private final static Log log = LogFactory.getLog(BillDefValueProvider.class);

	private static final String FORMID_BOS_LAYOUTSCHEME = "bos_newpageconfig";
	private static final String KEY_FIELD_CONTROL_ENTRY = "fieldcontrolentry";

	private IFormView view;
	/**
	 * Layout scheme id; null or 0 means unknown, and resolveSchemeId may then replace it with the
	 * id of the scheme assigned to the view.
	 */
	Long schemeId;
	/**
	 * Lazily built cache of layout defaults keyed by field name; getDefValueMap fills it on first
	 * use and reuses it for every later field.
	 */
	Map<String, Object> defValueMap = null;

	public BillDefValueProvider(IFormView view, Long schemeId) {
		super(view);
		this.schemeId = schemeId;
		this.view = view;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getDefValue(IFieldHandle fieldProp) {
		Object layoutDefaultValue = getLayoutDefaultValue(fieldProp);
		// Any non-null layout value wins, so a blank map entry or a boolean default other than
		// true/false falls through to the form-level default.
		return layoutDefaultValue != null ? layoutDefaultValue : super.getDefValue(fieldProp);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public FieldDefValue getDefValue2(IFieldHandle fieldProp) {
		// When the layout supplies a value, this returns null so the structured default path does
		// not compete with the layout value returned by getDefValue.
		return getLayoutDefaultValue(fieldProp) != null ? null : super.getDefValue2(fieldProp);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Object getLayoutDefaultValue(IFieldHandle fieldProp) {
		String key = "";
		Object defaultValue = null;
		if (fieldProp instanceof IDataEntityProperty)
			key = ((IDataEntityProperty) fieldProp).getName();

		final Map<String, Object> defValueMap = getDefValueMap();

		// 布尔字段的默认值在MAP中以字符串保存，只有true/false才转换为布尔值
		if (fieldProp instanceof BooleanProp) {
			// A stored "TRUE" becomes Boolean.TRUE, while "1" or "yes" leaves defaultValue null
			// and so defers to the superclass default.
			final Object defValue = defValueMap.get(key);
			if (StringUtils.isNotBlank(defValue)) {
				if ("true".equalsIgnoreCase(defValue.toString())
						|| "false".equalsIgnoreCase(defValue.toString())) {
					defaultValue = Boolean.parseBoolean(defValue.toString());
				}
			}
		} else if(fieldProp instanceof DynamicProperty){			
			// Non-boolean dynamic properties get the stored string as is; field types that are
			// neither branch always yield null here.
			if (StringUtils.isNotBlank(defValueMap.get(key))) {
				defaultValue = defValueMap.get(key);
			}
		}			
		return defaultValue;
	}

	private Map<String, Object> getDefValueMap() {
		if (null == defValueMap) {
			// Resolution must run before the zero check, because a provider built with schemeId 0
			// may still find a scheme through the view.
			resolveSchemeId();
			if (schemeId == null || Long.compare(0, schemeId) == 0) {
				// With no scheme, an empty map is cached so later lookups neither retry resolution
				// nor hit the data reader.
				defValueMap = new HashMap<>();
			} else {
				defValueMap = getLayoutDefValue(schemeId);
			}
		}
		return defValueMap;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Map<String, Object> getLayoutDefValue(Long schemeId) {
		Map<String, Object> defValueMap = new HashMap<>();
		Long[] pkIds = new Long[] { schemeId };
		MainEntityType dt=EntityMetadataCache.getDataEntityType(FORMID_BOS_LAYOUTSCHEME);
		// Reads through the business data cache rather than querying directly; the result map is
		// keyed by the requested primary key.
		Map<Object, DynamicObject> dataFromCache = BusinessDataReader.loadFromCache(pkIds,dt);
		DynamicObject billLayoutObj = dataFromCache.get(schemeId);
		if (null == billLayoutObj) {
			String errMsg = String.format(ResManager.loadKDString("单据布局方案无法查出数据 id:%s", "BillDefValueProvider_0", "bos-form-mvc",
					new Object[0]), schemeId.toString());
			// A scheme id that resolves to no record is treated as an error instead of an empty
			// default set.
			throw new KDException(new ErrorCode("BillDefValueProvider_01", errMsg), new Object[0]);
		}
		DynamicObjectCollection fldctlentry = billLayoutObj.getDynamicObjectCollection(KEY_FIELD_CONTROL_ENTRY);

		for (DynamicObject fldctlRow : fldctlentry) {
			// The entity field key takes priority, and the plain field key is used only when the
			// entity field key is blank.
			String key = StringUtils.isBlank(fldctlRow.getString("entityfieldkey")) ? fldctlRow.getString("fieldkey")
					: fldctlRow.getString("entityfieldkey");
			// Rows with a blank default are skipped, so they never shadow the form-level default.
			if (StringUtils.isNotBlank(fldctlRow.getString("defaultvalue"))) {
				defValueMap.put(key, fldctlRow.getString("defaultvalue"));
			}			
		}
		// Diagnostic logging of the resulting map and the full call stack, enabled only when
		// LayoutControlInfo.isOutLog() is true.
		if (LayoutControlInfo.isOutLog()) {
			log.info(String.format("BillDefValueProvider.getLayoutDefValue.ctlMap:%s",
					SerializationUtils.toJsonString(defValueMap)));
			StringBuilder sb = new StringBuilder();
			sb.append("layoutlog - ");
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			for (StackTraceElement stackTraceElement : stackTrace) {
				String className = stackTraceElement.getClassName();
				String methodName = stackTraceElement.getMethodName();
				sb.append(className).append(",").append(methodName).append(System.lineSeparator());
			}
			log.info(sb.toString());
		}
		return defValueMap;
	}

	private void resolveSchemeId() {
		if (schemeId == null || Long.compare(0, schemeId) == 0) {
			// Resolution needs a bill model and a BillShowParameter; without either, schemeId
			// stays null or 0 and the map ends up empty.
			if (!(view.getModel() instanceof IBillModel))
				return;
			BillShowParameter billShowParameter = view.getFormShowParameter() instanceof BillShowParameter
					? (BillShowParameter) view.getFormShowParameter() : null;

			if (null == billShowParameter)
				return;
			BillLayoutScheme layoutScheme = getLayoutScheme(billShowParameter, (IBillModel) view.getModel());
			// The scheme object may have no assignment, in which case schemeId is left unchanged.
			BillLayoutSchemeAssignEntity blsa = layoutScheme.getLayoutScheme();
			if (null != blsa) {
				schemeId = blsa.getId();
			}
		}
	}

	private BillLayoutScheme getLayoutScheme(BillShowParameter billShowParameter, IBillModel model) {

		BillLayoutParameter blp = new BillLayoutParameter();
		// A missing layout org id becomes 0, which is passed on as the org id.
		Long newOrgValue = billShowParameter.getLayoutMainOrgId();
		long orgId = 0;
		if (null != newOrgValue) {
			orgId = newOrgValue;
		}
		blp.setOrgId(orgId);

		long billTypeId = 0;
		String billType = billShowParameter.getBillTypeId();
		if (StringUtils.isNotBlank(billType)) {
			try {
				billTypeId = Long.parseLong(billType);
			} catch (Exception e) {
				// A bill type id that is not a valid long, such as "abc", is treated as 0 instead
				// of failing the lookup.
				billTypeId = 0;
			}
		}
		blp.setBillTypeId(billTypeId);
		BillLayoutScheme layoutScheme = new BillLayoutScheme(model, billShowParameter, blp);

		return layoutScheme;
	}
}
