// Stand-in for the platform's EntityType: plain; only the members this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entity of a form or bill: the main entity, an entry or a sub-entry. */
public class EntityType extends DynamicObjectType {

	private static final long serialVersionUID = 1L;

	public EntityType() {
	}

	public EntityType(String name) {
		super(name);
	}

	/** The property of this entity or of one of its entries (searched in that order); null when none. */
	public IDataEntityProperty findProperty(String name) {
		for (EntityType entity : collectEntities(this, new LinkedHashMap<>()).values()) {
			IDataEntityProperty p = entity.getProperties().get(name);
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/**
	 * A copy of this entity that keeps only the primary key and the named properties ("org.name"
	 * keeps "org"; "entryentity.qty" or a bare entry field keeps the entry with that field).
	 */
	public EntityType getSubEntityType(Collection<String> propertyNames) {
		EntityType copy;
		try {
			copy = (EntityType) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		Set<String> names = new HashSet<>();
		for (String key : propertyNames) {
			names.add(key);
			int dot = key.indexOf('.');
			if (dot > 0) {
				names.add(key.substring(0, dot));
			}
		}
		List<IDataEntityProperty> kept = new ArrayList<>();
		for (IDataEntityProperty p : getProperties()) {
			if (p == getPrimaryKey() || (names.contains(p.getName()) && !isEntry(p))) {
				kept.add(p);
			} else if (isEntry(p)) {
				EntityType item = (EntityType) ((ICollectionProperty) p).getItemType();
				List<String> itemKeys = new ArrayList<>();
				for (String key : propertyNames) {
					if (key.startsWith(p.getName() + ".")) {
						itemKeys.add(key.substring(p.getName().length() + 1));
					} else if (item.findProperty(key) != null) {
						itemKeys.add(key);
					}
				}
				if (itemKeys.isEmpty() && names.contains(p.getName()) || !(p instanceof DynamicCollectionProperty)) {
					if (names.contains(p.getName()) || !itemKeys.isEmpty()) {
						kept.add(p);
					}
				} else if (!itemKeys.isEmpty()) {
					DynamicCollectionProperty entry = (DynamicCollectionProperty) ((DynamicCollectionProperty) p).clone();
					EntityType subItem = item.getSubEntityType(itemKeys);
					subItem.setParent(copy);
					entry.setItemType(subItem);
					kept.add(entry);
				}
			}
		}
		Set<String> refIds = new HashSet<>();
		for (IDataEntityProperty p : kept) {
			if (p instanceof DynamicComplexProperty && ((DynamicComplexProperty) p).getRefIdPropName() != null) {
				refIds.add(((DynamicComplexProperty) p).getRefIdPropName());
			}
		}
		copy.getProperties().clear();
		for (IDataEntityProperty p : getProperties()) {
			IDataEntityProperty k = find(kept, p.getName());
			if (k != null) {
				copy.getProperties().add(k);
			} else if (refIds.contains(p.getName())) {
				copy.getProperties().add(p);
			}
		}
		return copy;
	}

	/** True for a property that holds the rows of an entry of this entity. */
	static boolean isEntry(IDataEntityProperty p) {
		return p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof EntityType;
	}

	/** The entity and all its entries, depth first, by name. */
	static Map<String, EntityType> collectEntities(EntityType entity, Map<String, EntityType> into) {
		into.put(entity.getName(), entity);
		for (IDataEntityProperty p : entity.getProperties()) {
			if (isEntry(p)) {
				IDataEntityType item = ((ICollectionProperty) p).getItemType();
				if (!into.containsKey(item.getName())) {
					collectEntities((EntityType) item, into);
				}
			}
		}
		return into;
	}

	private static IDataEntityProperty find(List<IDataEntityProperty> props, String name) {
		for (IDataEntityProperty p : props) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}
}
