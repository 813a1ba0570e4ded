// Stand-in for the platform's EntityTypeUtil: plain; only the members this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.events.RegisterPropertyArgs;
import kd.bos.orm.query.QFilter;

/**
 * List field helpers over an entity type. A field key is a property of the entity or of one of its
 * entries ("qty" or "entryentity.qty"), optionally followed by a property of the record it refers
 * to ("org.name").
 */
public class EntityTypeUtil {

	private EntityTypeUtil() {
	}

	/**
	 * The fields whose keys the entity has, with their entity name and source property filled in; fields a
	 * list service fills (business fields) are kept as they are.
	 */
	public static List<ListField> getAllListField(EntityType entityType, List<ListField> listFields, boolean needKeyFields) {
		List<ListField> valid = new ArrayList<>();
		if (listFields != null) {
			for (ListField field : listFields) {
				if (field != null && (field.isListBusinessField() || resolve(entityType, field))) {
					valid.add(field);
				}
			}
		}
		return valid;
	}

	/** A copy of the fields (a field expands to itself). */
	public static List<ListField> expandListFields(List<ListField> listFields) {
		return listFields == null ? new ArrayList<>() : new ArrayList<>(listFields);
	}

	/**
	 * The primary key fields the query needs: the entity's key, and "entry.key" for each entry
	 * holding one of the fields.
	 */
	public static List<ListField> getValidPkFields(EntityType entityType, List<ListField> listFields) {
		List<ListField> pks = new ArrayList<>();
		if (entityType == null || entityType.getPrimaryKey() == null) {
			return pks;
		}
		pks.add(hidden(entityType.getPrimaryKey().getName(), entityType.getName()));
		Map<String, EntityType> entities = EntityType.collectEntities(entityType, new LinkedHashMap<>());
		for (EntityType entity : entities.values()) {
			if (entity == entityType || entity.getPrimaryKey() == null || !used(entity.getName(), entityType, listFields)) {
				continue;
			}
			pks.add(hidden(entity.getName() + "." + entity.getPrimaryKey().getName(), entity.getName()));
		}
		return pks;
	}

	/** The key fields of the entity (bill number, status, number, name, main org) as hidden list fields. */
	public static List<ListField> getKeyFields(EntityType entityType) {
		List<ListField> fields = new ArrayList<>();
		if (entityType instanceof MainEntityType) {
			for (String key : getKeyFields((MainEntityType) entityType).values()) {
				ListField field = hidden(key, entityType.getName());
				resolve(entityType, field);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The key fields of the entity by role ("billno", "billstatus", "number", "name", "mainorg" -> field key). */
	public static Map<String, String> getKeyFields(MainEntityType entityType) {
		Map<String, String> keys = new LinkedHashMap<>();
		if (entityType instanceof BillEntityType) {
			BillEntityType bill = (BillEntityType) entityType;
			putIfSet(keys, "billno", bill.getBillNo());
			putIfSet(keys, "billstatus", bill.getBillStatus());
		}
		if (entityType instanceof BasedataEntityType) {
			BasedataEntityType base = (BasedataEntityType) entityType;
			putIfSet(keys, "number", base.getNumberProperty());
			putIfSet(keys, "name", base.getNameProperty());
		}
		putIfSet(keys, "mainorg", getMainOrgId(entityType));
		return keys;
	}

	/** The id path of the main organisation field ("org.id"); null when the entity has none. */
	public static String getMainOrgId(MainEntityType entityType) {
		String mainOrg = entityType == null ? null : entityType.getMainOrg();
		return mainOrg == null || mainOrg.isEmpty() ? null : mainOrg + ".id";
	}

	/** A hidden list field for the main organisation's id; null when the entity has none. */
	public static ListField getMainOrgListField(MainEntityType entityType) {
		String key = getMainOrgId(entityType);
		if (key == null) {
			return null;
		}
		ListField field = hidden(key, entityType.getName());
		resolve(entityType, field);
		return field;
	}

	/**
	 * A copy of the entity type that each listener may extend with properties; the filters the
	 * listeners answer with are collected.
	 */
	public static ExtendedEntityTypeByFlexPropResult extendMainEntityTypeByFlexProp(EntityType entityType,
			List<String> selectFields, List<String> notCompareFields, List<IRegisterPropertyListener> listeners) {
		EntityType copy;
		try {
			copy = (EntityType) entityType.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		List<QFilter> filters = new ArrayList<>();
		if (listeners != null) {
			for (IRegisterPropertyListener listener : listeners) {
				RegisterPropertyArgs args = new RegisterPropertyArgs(copy, selectFields);
				listener.registerProperty(args);
				if (args.getQFilter() != null) {
					filters.add(args.getQFilter());
				}
			}
		}
		return new ExtendedEntityTypeByFlexPropResult(copy, filters);
	}

	private static ListField hidden(String key, String entityName) {
		ListField field = new ListField(key);
		field.setVisible(false);
		field.setEntityName(entityName);
		return field;
	}

	private static void putIfSet(Map<String, String> keys, String role, String key) {
		if (key != null && !key.isEmpty()) {
			keys.put(role, key);
		}
	}

	private static boolean used(String entityName, EntityType entityType, List<ListField> listFields) {
		if (listFields == null) {
			return false;
		}
		for (ListField field : listFields) {
			if (field == null) {
				continue;
			}
			if (field.getEntityName() == null) {
				resolve(entityType, field);
			}
			if (entityName.equals(field.getEntityName())) {
				return true;
			}
		}
		return false;
	}

	/** Finds the field's property; fills entity name and source property. False when the key is unknown. */
	private static boolean resolve(EntityType entityType, ListField field) {
		String key = field.getListFieldKey();
		if (entityType == null || key == null || key.isEmpty()) {
			return false;
		}
		String[] parts = key.split("\\.");
		Map<String, EntityType> entities = EntityType.collectEntities(entityType, new LinkedHashMap<>());
		int i = 0;
		IDataEntityProperty prop;
		if (parts.length > 1 && entities.containsKey(parts[0]) && !parts[0].equals(entityType.getName())) {
			prop = entities.get(parts[0]).getProperties().get(parts[1]);
			i = 1;
		} else {
			prop = entityType.findProperty(parts[0]);
		}
		if (prop == null) {
			return false;
		}
		if (field.getEntityName() == null) {
			IDataEntityType owner = prop.getParent();
			field.setEntityName(owner != null ? owner.getName() : entityType.getName());
		}
		IDataEntityProperty src = prop;
		for (int j = i + 1; j < parts.length && src instanceof DynamicComplexProperty; j++) {
			IDataEntityType refType = ((DynamicComplexProperty) src).getComplexType();
			IDataEntityProperty next = refType == null ? null : refType.getProperties().get(parts[j]);
			if (next == null) {
				break;
			}
			src = next;
		}
		if (field.getSrcFieldProp() == null) {
			field.setSrcFieldProp(src);
		}
		return true;
	}
}
