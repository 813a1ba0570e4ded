// Stand-in for the platform's FilterField: plain; only the members this project calls.
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.lang.Lang;

/**
 * A filter field path ("billno", "org.name", "qty" or "entryentity.qty") resolved on an entity type: the field it
 * starts from (source field), the property it ends at, the entity holding the source field, the last reference
 * passed through, and the full path (entry names prefixed).
 */
public class FilterField {

	private final String fullFieldName;
	private final String entityKey;
	private final IDataEntityProperty srcFieldProp;
	private final IDataEntityProperty fieldProp;
	private final IDataEntityProperty latestParent;

	private FilterField(String fullFieldName, String entityKey, IDataEntityProperty srcFieldProp,
			IDataEntityProperty fieldProp, IDataEntityProperty latestParent) {
		this.fullFieldName = fullFieldName;
		this.entityKey = entityKey;
		this.srcFieldProp = srcFieldProp;
		this.fieldProp = fieldProp;
		this.latestParent = latestParent;
	}

	/** Resolves the path; null when the entity type has no such field. */
	public static FilterField create(MainEntityType entityType, String fieldName) {
		if (entityType == null || fieldName == null || fieldName.trim().isEmpty()) {
			return null;
		}
		String name = fieldName.trim();
		String[] parts = name.split("\\.");
		StringBuilder entryPath = new StringBuilder();
		IDataEntityType holder = locate(entityType, parts[0], entryPath);
		if (holder == null) {
			return null;
		}
		String entityKey = holder.getName();
		IDataEntityProperty current = holder.getProperty(parts[0]);
		IDataEntityProperty src = current;
		IDataEntityProperty latestParent = null;
		for (int i = 1; i < parts.length; i++) {
			IDataEntityType next;
			boolean entry = current instanceof EntryProp;
			if (entry) {
				next = ((ICollectionProperty) current).getItemType();
			} else if (current instanceof IComplexProperty) {
				next = ((IComplexProperty) current).getComplexType();
				latestParent = current;
			} else if (current instanceof ICollectionProperty) {
				next = ((ICollectionProperty) current).getItemType();
				latestParent = current;
			} else {
				return null;
			}
			if (next == null) {
				return null;
			}
			current = next.getProperty(parts[i]);
			if (current == null) {
				return null;
			}
			if (entry) {
				entityKey = next.getName();
				src = current;
			}
		}
		return new FilterField(entryPath + name, entityKey, src, current, latestParent);
	}

	/** The type (the main type or one of its entries, searched depth first) holding the field; the entry path goes to path. */
	private static IDataEntityType locate(IDataEntityType type, String name, StringBuilder path) {
		if (type.getProperty(name) != null) {
			return type;
		}
		for (IDataEntityProperty property : type.getProperties()) {
			if (property instanceof EntryProp) {
				IDataEntityType itemType = ((ICollectionProperty) property).getItemType();
				if (itemType == null) {
					continue;
				}
				int mark = path.length();
				path.append(property.getName()).append('.');
				IDataEntityType found = locate(itemType, name, path);
				if (found != null) {
					return found;
				}
				path.setLength(mark);
			}
		}
		return null;
	}

	/** The path with the entry names it passes through, e.g. "entryentity.qty". */
	public String getFullFieldName() {
		return fullFieldName;
	}

	/** The name of the entity (main type or entry) holding the source field. */
	public String getEntityKey() {
		return entityKey;
	}

	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	/** The last reference (basedata or multi-basedata) property the path passes through, or null. */
	public IDataEntityProperty getLatestParent() {
		return latestParent;
	}

	/** True when the resolved property has no storage alias. */
	public boolean isFieldPropAliasEmpty() {
		return fieldProp == null || fieldProp.getAlias() == null || fieldProp.getAlias().trim().isEmpty();
	}

	public boolean isEncryptField() {
		return PrivacyCenterUtils.isEncryptField(srcFieldProp);
	}

	/** True when the field's values are masked, so it cannot be searched by value. */
	public boolean isDesenAndNoSearch() {
		return PrivacyCenterUtils.isDesensitizeField(srcFieldProp, Lang.get().toString(), "SEARCH", null);
	}
}
