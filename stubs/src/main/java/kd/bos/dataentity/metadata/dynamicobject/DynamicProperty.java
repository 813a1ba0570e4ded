// Stand-in for the platform's DynamicProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/** A property of a DynamicObjectType; its value lives in the DynamicObject under the property name. */
public class DynamicProperty implements IDataEntityProperty, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String alias;
	private LocaleString displayName;
	private IDataEntityType parent;
	private Class<?> propertyType = Object.class;
	private boolean dbIgnore;

	public DynamicProperty() {
	}

	public DynamicProperty(String name, Class<?> propertyType) {
		this.name = name;
		if (propertyType != null) {
			this.propertyType = propertyType;
		}
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	public void setParent(IDataEntityType parent) {
		this.parent = parent;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	public void setDbIgnore(boolean dbIgnore) {
		this.dbIgnore = dbIgnore;
	}

	@Override
	public Object getValue(Object dataEntity) {
		return ((DynamicObject) dataEntity).get(this);
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		((DynamicObject) dataEntity).set(this, value);
	}

	@Override
	public Object getValueFast(Object dataEntity) {
		return ((DynamicObject) dataEntity).get(this);
	}

	/** Sets the value as an initialisation (no change flag). */
	@Override
	public void setValueFast(Object dataEntity, Object value) {
		DynamicObject obj = (DynamicObject) dataEntity;
		obj.beginInit();
		try {
			obj.set(this, value);
		} finally {
			obj.endInit();
		}
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
