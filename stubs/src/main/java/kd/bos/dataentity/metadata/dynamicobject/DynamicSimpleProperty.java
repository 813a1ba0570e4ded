// Stand-in for the platform's DynamicSimpleProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

import java.sql.Types;

import kd.bos.dataentity.metadata.ISimpleProperty;

/** A property holding a plain value, with a default value, a db type and a primary-key flag. */
public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
	private static final long serialVersionUID = 1L;

	private Object defaultValue;
	private boolean primaryKey;
	private int dbType = Types.VARCHAR;
	private boolean encrypt;

	public DynamicSimpleProperty() {
	}

	public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
		super(name, propertyType);
		this.defaultValue = defaultValue;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	@Override
	public boolean isEncrypt() {
		return encrypt;
	}
}
