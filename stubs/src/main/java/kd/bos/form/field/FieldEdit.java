// Stand-in for the platform's FieldEdit: plain; only the members this project calls.
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;

/** A control showing one property of the model; its post-back sets the value in the model. */
public class FieldEdit extends Control {
	private String fieldKey;
	private String entryKey;
	private String entryControlKey;
	private boolean mustInput;
	private int visibleIntegerVal;
	private int lockIntegerVal;
	private boolean desensitizeField;

	public FieldEdit() {
	}

	public FieldEdit(String key) {
		super(key);
	}

	/** The property name this field shows; the control key when none was set. */
	public String getFieldKey() {
		return fieldKey != null ? fieldKey : getKey();
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	/** The property this field shows, looked up in the view's model. */
	public IDataEntityProperty getProperty() {
		IDataModel model = getModel();
		return model == null ? null : model.getProperty(getFieldKey());
	}

	/** The entry the field belongs to (null for a header field); taken from the property's parent when not set. */
	public String getEntryKey() {
		if (entryKey != null) {
			return entryKey;
		}
		IDataEntityProperty property = getProperty();
		if (property != null) {
			IDataEntityType parent = property.getParent();
			if (parent instanceof EntryType) {
				return parent.getName();
			}
		}
		return null;
	}

	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	/** Key of the grid control holding this field when it differs from the entry key. */
	public String getEntryControlKey() {
		return entryControlKey;
	}

	/** Sends the field's value in the bound data to the client (header: field state "v"; entry: the cell). */
	@Override
	public void bindData(BindingContext bindingContext) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy == null || bindingContext == null) {
			return;
		}
		Object data = bindingContext.getDataEntity();
		Object value = toClientValue(readValue(data instanceof DynamicObject ? (DynamicObject) data : null, getFieldKey()));
		String entry = getEntryKey();
		if (entry == null) {
			proxy.setFieldProperty(getKey(), "v", value);
			return;
		}
		Control grid = view.getControl(entryControlKey != null ? entryControlKey : entry);
		if (grid instanceof AbstractGrid) {
			proxy.setEntryFieldValue((AbstractGrid) grid, getKey(), bindingContext.getRowIndex(), value);
		}
	}

	/** Sets the posted value in the view's model. */
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		IDataModel model = getModel();
		if (model == null) {
			return;
		}
		if (parentRowIndex >= 0) {
			model.setValue(getFieldKey(), value, rowIndex, parentRowIndex);
		} else {
			model.setValue(getFieldKey(), value, rowIndex);
		}
	}

	public void setVisible(String policy, Boolean visible) {
		sendKeysAction("setVisible", "visible", policy, visible, new Object[] { getKey() });
	}

	/** Enables or locks the field; row -1 means the whole field (or column). */
	public void setEnable(String policy, boolean enable, int rowIndex) {
		if (rowIndex < 0) {
			sendKeysAction("setEnable", "enable", policy, enable, new Object[] { getKey() });
			return;
		}
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			Map<String, Object> param = new HashMap<>();
			param.put("policy", policy);
			param.put("enable", enable);
			param.put("keys", new Object[] { getKey() });
			param.put("row", rowIndex);
			proxy.addAction("setEnable", param);
		}
	}

	public boolean isMustInput() {
		return mustInput;
	}

	/** Keeps the must-input flag and sends it as the field's "mi" state. */
	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.setFieldProperty(getKey(), "mi", mustInput);
		}
	}

	public int getVisibleIntegerVal() {
		return visibleIntegerVal;
	}

	public int getLockIntegerVal() {
		return lockIntegerVal;
	}

	public boolean isDesensitizeField() {
		return desensitizeField;
	}

	public void setDesensitizeField(boolean desensitizeField) {
		this.desensitizeField = desensitizeField;
	}

	/** Reads a property of a data entity; a property the entity does not have reads as null. */
	public static Object readValue(DynamicObject dataEntity, String propertyName) {
		if (dataEntity == null || propertyName == null) {
			return null;
		}
		try {
			return dataEntity.get(propertyName);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A referenced object is sent to the client as its primary key. */
	public static Object toClientValue(Object value) {
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getPkValue();
		}
		return value;
	}
}
