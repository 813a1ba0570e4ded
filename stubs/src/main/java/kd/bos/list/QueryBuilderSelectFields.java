// Stand-in for the platform's QueryBuilderSelectFields: plain; only the members this project calls.
package kd.bos.list;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IJoinProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;

/**
 * Resolves the field paths of list fields ("billno", "org.name", "entryentity.qty") to properties of
 * the list's entity. The name a field is selected and registered under is its path.
 */
public class QueryBuilderSelectFields {
	private final EntityType entityType;

	public QueryBuilderSelectFields(EntityType entityType) {
		this.entityType = entityType;
	}

	/** The property the list field reads; null when the path does not resolve. */
	public IDataEntityProperty getSrcFieldProp(ListField listField) {
		return getSelectProp(entityType, fieldName(listField));
	}

	/** The name the field is selected under: its path. */
	public String getPropName(ListField listField, IDataEntityProperty srcFieldProp) {
		return fieldName(listField);
	}

	/**
	 * The property at the end of a path: segments go through references and entries; a join
	 * property is returned as it is (its rest is resolved on its complex type).
	 */
	public static IDataEntityProperty getSelectProp(EntityType entityType, String fieldName) {
		if (entityType == null || fieldName == null || fieldName.isEmpty()) {
			return null;
		}
		String[] segments = fieldName.split("\\.");
		IDataEntityProperty property = entityType.findProperty(segments[0]);
		for (int i = 1; i < segments.length && property != null; i++) {
			if (property instanceof IJoinProperty) {
				return property;
			}
			IDataEntityType type;
			if (property instanceof ICollectionProperty) {
				type = ((ICollectionProperty) property).getItemType();
			} else if (property instanceof IComplexProperty) {
				type = ((IComplexProperty) property).getComplexType();
			} else {
				return null;
			}
			property = propertyOf(type, segments[i]);
		}
		return property;
	}

	/** A field is not valid for the list when its path does not resolve. */
	public static boolean isNotValidField(ListField listField, IDataEntityProperty srcFieldProp) {
		return srcFieldProp == null;
	}

	private static IDataEntityProperty propertyOf(IDataEntityType type, String name) {
		if (type instanceof EntityType) {
			return ((EntityType) type).findProperty(name);
		}
		if (type instanceof DynamicObjectType) {
			return ((DynamicObjectType) type).getProperty(name);
		}
		return null;
	}

	private static String fieldName(ListField listField) {
		String name = listField.getFieldName();
		return name != null ? name : listField.getListFieldKey();
	}
}
