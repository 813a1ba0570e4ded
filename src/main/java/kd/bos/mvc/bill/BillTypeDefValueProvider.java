/*
 * Supplies field default values from a bill type's field control entries and falls back to
 * FormDefValueProvider for fields the bill type gives no default. The bill type id is resolved
 * lazily. When none was given, the default bill type of the view's entity is used; when there is
 * none, 0 is stored and means no bill type defaults. The defaults map is loaded once on first use
 * and kept for the life of the provider.
 */
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.mvc.form.FormDefValueProvider;

/**
 * 单据类型默认值提供者
 *
 */
public class BillTypeDefValueProvider extends FormDefValueProvider {
	
	private IFormView view;
	// 单据类型Pk
	private Long billtypePk;
	/**
	 * Lazily filled cache of field key to default string; stays null until the first default
	 * lookup.
	 */
	Map<String, Object> defValueMap = null;
	
	
	public BillTypeDefValueProvider(IFormView view, Long billtypePk) {
		super(view);
		this.view = view;
		this.billtypePk = billtypePk;
	}
	
	public Long getBilltypePk() {
		// Runs the lookup only once: when no default bill type exists, 0L is stored so later calls
		// do not query again.
		if (this.billtypePk == null && this.view != null) {
			this.billtypePk = BillTypeApHelper.getDefaultBillTypeId(this.view.getEntityId());
			if (this.billtypePk == null) {
				billtypePk = 0L;
			}
		} 
		return billtypePk;
	}

	/**
	 * Does not clear defValueMap, so once defaults are loaded a new id no longer changes them.
	 */
	public void setBilltypePk(Long billtypePk) {
		this.billtypePk = billtypePk;
	}

	private Map<String, Object> getDefValueMap() {
		if (defValueMap == null) {
			Long billTypeId = getBilltypePk();
			// An id of 0 or null yields an empty map and therefore no bill type defaults.
			if (billTypeId == null || Long.compare(0L, billTypeId) == 0) {
				defValueMap = new HashMap<>();
			} else {
				// Mobile views read the mobile field control entries when they exist.
				defValueMap = BillTypeApHelper.getBillTypeDefValue(billTypeId, view instanceof IMobileView);
			}
		}
		return defValueMap;
	}
	
	@Override
	public Object getDefValue(IFieldHandle fieldProp) {
		Object billTypeDefaultValue =  getBillTypeDefaultValue(fieldProp);
		return billTypeDefaultValue != null ? billTypeDefaultValue : super.getDefValue(fieldProp);
	}
	
	@Override
	public FieldDefValue getDefValue2(IFieldHandle fieldProp) {
		// Returns null whenever the bill type supplies a default, so only getDefValue reports a
		// value for such fields.
		return getBillTypeDefaultValue(fieldProp) != null ? null : super.getDefValue2(fieldProp);
	}
	
	private Object getBillTypeDefaultValue(IFieldHandle fieldProp) {
		
		String key = "";
		Object defaultValue = null;
		// Handles that are not data entity properties keep the key "" and so find a default only
		// if the map has that key.
		if (fieldProp instanceof IDataEntityProperty) {
			key = ((IDataEntityProperty) fieldProp).getName();
		}
		Map<String, Object> defValueMap = this.getDefValueMap();
		// BooleanProp is tested before the general DynamicProperty branch. Only "true" or "false",
		// in any case, are accepted: "TRUE" gives Boolean.TRUE, while "yes" gives null and the
		// parent default is used.
		if (fieldProp instanceof BooleanProp) {
			Object defValue = defValueMap.get(key);
			if (StringUtils.isNotBlank(defValue) && ("true".equalsIgnoreCase(defValue.toString()) || "false".equalsIgnoreCase(defValue.toString()))) {
				defaultValue = Boolean.parseBoolean(defValue.toString());
			}
		} else if (fieldProp instanceof DynamicProperty) {
			// Other dynamic properties get the stored string as is.
			if (StringUtils.isNotBlank(defValueMap.get(key))) {
				defaultValue = defValueMap.get(key);
			}
		}
		return defaultValue;
	}

}
