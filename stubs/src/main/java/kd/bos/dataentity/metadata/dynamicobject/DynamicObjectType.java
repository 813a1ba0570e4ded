// Stand-in for the platform's DynamicObjectType: plain; only the members this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

/** A data entity type built at run time: name, table alias, properties and primary key. */
public class DynamicObjectType implements IDataEntityType, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String alias;
	private LocaleString displayName;
	private IDataEntityType parent;
	private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
	private ISimpleProperty primaryKey;

	public DynamicObjectType() {
	}

	public DynamicObjectType(String name) {
		this.name = name;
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
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	@Override
	public DynamicProperty getProperty(String name) {
		IDataEntityProperty p = properties.get(name);
		return p instanceof DynamicProperty ? (DynamicProperty) p : null;
	}

	@Override
	public ISimpleProperty getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(ISimpleProperty primaryKey) {
		this.primaryKey = primaryKey;
	}

	/** Adds the property (replacing one of the same name); a simple property marked primary key becomes the key. */
	public void addProperty(DynamicProperty property) {
		IDataEntityProperty old = properties.get(property.getName());
		if (old != null) {
			properties.remove(old);
		}
		property.setParent(this);
		properties.add(property);
		if (property instanceof ISimpleProperty && ((ISimpleProperty) property).isPrimaryKey()) {
			primaryKey = (ISimpleProperty) property;
		}
	}

	public DynamicSimpleProperty registerSimpleProperty(DynamicSimpleProperty property) {
		addProperty(property);
		return property;
	}

	public DynamicCollectionProperty registerCollectionProperty(DynamicCollectionProperty property) {
		addProperty(property);
		return property;
	}

	/** A new, empty data entity of this type. */
	public Object createInstance() {
		return new DynamicObject(this);
	}

	/** A copy with its own property list (the property objects are shared). */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DynamicObjectType copy = (DynamicObjectType) super.clone();
		copy.properties = new DataEntityPropertyCollection();
		copy.properties.addAll(properties);
		return copy;
	}

	@Override
	public String toString() {
		return name;
	}
}
