// Stand-in for the platform's DynamicObject: plain; only the members this project calls.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A data entity: values per property name of its type. A name the type does not have is refused
 * with an OrmException ("a.b" paths go through references); an object without a type keeps any
 * name. Collection properties start as empty collections; references also set their id property.
 */
public class DynamicObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private DynamicObjectType dataEntityType;
	private final Map<String, Object> values = new HashMap<>();
	private final DataEntityState dataEntityState = new DataEntityState();
	private Object parent;
	private int initDepth;

	public DynamicObject() {
	}

	public DynamicObject(DynamicObjectType dataEntityType) {
		this.dataEntityType = dataEntityType;
	}

	public DynamicObject(DynamicObjectType dataEntityType, Object pkValue) {
		this(dataEntityType);
		if (pkValue != null) {
			setPkValue(pkValue);
		}
	}

	public DynamicObjectType getDataEntityType() {
		return dataEntityType;
	}

	public DataEntityState getDataEntityState() {
		return dataEntityState;
	}

	/** The holder: the collection's owner for an entry row, else null. */
	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	/** Values set between beginInit and endInit do not mark changes. */
	public void beginInit() {
		initDepth++;
	}

	public void endInit() {
		if (initDepth > 0) {
			initDepth--;
		}
	}

	public boolean containsProperty(String name) {
		if (dataEntityType == null) {
			return values.containsKey(name);
		}
		return dataEntityType.getProperty(name) != null;
	}

	/** The value of the primary key property (or of "id" when the type has no key). */
	public Object getPkValue() {
		ISimpleProperty pk = dataEntityType == null ? null : dataEntityType.getPrimaryKey();
		return pk != null ? get(pk) : values.get("id");
	}

	public void setPkValue(Object pkValue) {
		ISimpleProperty pk = dataEntityType == null ? null : dataEntityType.getPrimaryKey();
		if (pk != null) {
			set(pk, pkValue);
		} else {
			values.put("id", pkValue);
		}
	}

	public Object get(String name) {
		IDataEntityProperty p = findProperty(name);
		if (p != null) {
			return get(p);
		}
		if (dataEntityType == null) {
			return values.get(name);
		}
		int dot = name == null ? -1 : name.indexOf('.');
		if (dot > 0) {
			IDataEntityProperty head = findProperty(name.substring(0, dot));
			if (head != null) {
				Object ref = get(head);
				if (ref == null) {
					return null;
				}
				if (ref instanceof DynamicObject) {
					return ((DynamicObject) ref).get(name.substring(dot + 1));
				}
			}
		}
		throw new OrmException(String.format("%s has no property %s", dataEntityType.getName(), name));
	}

	public Object get(IDataEntityProperty property) {
		String name = property.getName();
		if (values.containsKey(name)) {
			return values.get(name);
		}
		if (property instanceof ICollectionProperty) {
			DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) property).getItemType();
			DynamicObjectCollection rows = new DynamicObjectCollection(itemType, this);
			values.put(name, rows);
			return rows;
		}
		if (property instanceof DynamicSimpleProperty) {
			return ((DynamicSimpleProperty) property).getDefaultValue();
		}
		return null;
	}

	public void set(String name, Object value) {
		IDataEntityProperty p = findProperty(name);
		if (p != null) {
			set(p, value);
			return;
		}
		if (dataEntityType != null) {
			throw new OrmException(String.format("%s has no property %s", dataEntityType.getName(), name));
		}
		values.put(name, value);
		markChanged(name);
	}

	public void set(IDataEntityProperty property, Object value) {
		String name = property.getName();
		values.put(name, value);
		markChanged(name);
		if (property instanceof DynamicComplexProperty) {
			String refIdName = ((DynamicComplexProperty) property).getRefIdPropName();
			if (refIdName != null && !refIdName.equals(name)) {
				Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
				values.put(refIdName, id);
				markChanged(refIdName);
				if (!(value instanceof DynamicObject)) {
					// only the id is known: the referenced object is filled by a reference load
					values.put(name, null);
				}
			}
		}
		if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).getParent() == null) {
			((DynamicObjectCollection) value).setParent(this);
		}
	}

	public String getString(String name) {
		Object v = get(name);
		if (v == null) {
			return null;
		}
		if (v instanceof ILocaleString) {
			return ((ILocaleString) v).getLocaleValue();
		}
		return v.toString();
	}

	public int getInt(String name) {
		Object v = get(name);
		if (v == null) {
			return 0;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		String s = v.toString().trim();
		return s.isEmpty() ? 0 : new java.math.BigDecimal(s).intValue();
	}

	public long getLong(String name) {
		Object v = get(name);
		if (v == null) {
			return 0L;
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof DynamicObject) {
			Object pk = ((DynamicObject) v).getPkValue();
			return pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(String.valueOf(pk));
		}
		String s = v.toString().trim();
		return s.isEmpty() ? 0L : new java.math.BigDecimal(s).longValue();
	}

	public boolean getBoolean(String name) {
		Object v = get(name);
		if (v == null) {
			return false;
		}
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue() != 0;
		}
		String s = v.toString().trim();
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object v = get(name);
		if (v == null && dataEntityType == null) {
			DynamicObjectCollection rows = new DynamicObjectCollection(null, this);
			values.put(name, rows);
			return rows;
		}
		return (DynamicObjectCollection) v;
	}

	public ILocaleString getLocaleString(String name) {
		Object v = get(name);
		if (v == null || v instanceof ILocaleString) {
			return (ILocaleString) v;
		}
		return new LocaleString(v.toString());
	}

	private IDataEntityProperty findProperty(String name) {
		return dataEntityType == null ? null : dataEntityType.getProperty(name);
	}

	private void markChanged(String name) {
		if (initDepth == 0) {
			dataEntityState.setChanged(name, true);
		}
	}

	@Override
	public String toString() {
		return (dataEntityType == null ? "DynamicObject" : dataEntityType.getName()) + values;
	}
}
