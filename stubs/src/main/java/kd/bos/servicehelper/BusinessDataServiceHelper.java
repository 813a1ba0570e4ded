// Stand-in for the platform's BusinessDataServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * The stored business data: an in-memory store of DynamicObjects per entity name, keyed by primary
 * key. The host (and the save operations) fill it through {@link #save}; the loads read it,
 * filtered by {@link QFilter#test}. The store keeps a copy of what is saved and hands out copies, so
 * what a page changes stays out of it until saved; a saved object counts as read from the database,
 * with no pending changes.
 */
public class BusinessDataServiceHelper {

	private static final Map<String, Map<String, DynamicObject>> STORE = new ConcurrentHashMap<>();

	private BusinessDataServiceHelper() {
	}

	/** Stores the objects under their entity name; an object or entry row without a primary key gets a new one. */
	public static void save(DynamicObject... objs) {
		if (objs == null) {
			return;
		}
		for (DynamicObject obj : objs) {
			if (obj == null) {
				continue;
			}
			String entityName = obj.getDataEntityType().getName();
			newIds(obj);
			Map<String, DynamicObject> rows = table(entityName);
			stored(obj);
			synchronized (rows) {
				rows.put(String.valueOf(obj.getPkValue()), copyOf(obj));
			}
		}
	}

	/** An object without a primary key gets a new one, and so does each of its entry rows. */
	private static void newIds(DynamicObject obj) {
		Object pk = obj.getPkValue();
		if (isEmptyPk(pk)) {
			String alias = obj.getDataEntityType().getAlias();
			long id = DB.genLongId(alias == null || alias.isEmpty() ? obj.getDataEntityType().getName() : alias);
			obj.setPkValue(pk instanceof String ? String.valueOf(id) : (Object) id);
		}
		for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
			Object rows = p instanceof DynamicCollectionProperty ? p.getValueFast(obj) : null;
			if (rows instanceof Collection) {
				for (Object row : (Collection<?>) rows) {
					if (row instanceof DynamicObject && ((DynamicObject) row).getDataEntityType().getPrimaryKey() != null) {
						newIds((DynamicObject) row);
					}
				}
			}
		}
	}

	/** A stored object (and each of its entry rows) is from the database and has no pending changes. */
	private static void stored(DynamicObject obj) {
		obj.getDataEntityState().setFromDatabase(true);
		obj.getDataEntityState().getChangedProperties().clear();
		for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
			Object rows = p instanceof DynamicCollectionProperty ? p.getValueFast(obj) : null;
			if (rows instanceof Collection) {
				for (Object row : (Collection<?>) rows) {
					if (row instanceof DynamicObject) {
						stored((DynamicObject) row);
					}
				}
			}
		}
	}

	/** Removes the stored objects of the entity with these primary keys. */
	public static void delete(String entityName, Object... pks) {
		Map<String, DynamicObject> rows = STORE.get(entityName);
		if (rows == null || pks == null) {
			return;
		}
		synchronized (rows) {
			for (Object pk : pks) {
				rows.remove(String.valueOf(pk));
			}
		}
	}

	/** The stored objects with these primary keys, in the order of the keys; unknown keys are skipped. */
	public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
		List<DynamicObject> result = new ArrayList<>();
		if (pks != null && type != null) {
			for (Object pk : pks) {
				DynamicObject obj = byPk(type.getName(), pk);
				if (obj != null) {
					result.add(obj);
				}
			}
		}
		return result.toArray(new DynamicObject[0]);
	}

	public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
		return type == null ? null : byPk(type.getName(), pk);
	}

	/** The first stored object that passes the filters (null when none does). */
	public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
		List<DynamicObject> rows = query(entityName, filters);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
		return byPk(entityName, pk);
	}

	public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
		return loadSingle(entityName, null, filters);
	}

	public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
		return loadSingle(entityName, selectProperties, filters);
	}

	/** The stored objects that pass the filters, by primary key. */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject obj : query(entityName, filters)) {
			result.put(obj.getPkValue(), obj);
		}
		return result;
	}

	public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
		return type == null ? new LinkedHashMap<>() : loadFromCache(type.getName(), null, filters);
	}

	/** The stored objects of the entity that pass every filter, in the order they were first saved. */
	static List<DynamicObject> query(String entityName, QFilter[] filters) {
		List<DynamicObject> result = new ArrayList<>();
		Map<String, DynamicObject> rows = entityName == null ? null : STORE.get(entityName);
		if (rows == null) {
			return result;
		}
		List<DynamicObject> all;
		synchronized (rows) {
			all = new ArrayList<>(rows.values());
		}
		for (DynamicObject obj : all) {
			if (matches(obj, filters)) {
				result.add(copyOf(obj));
			}
		}
		return result;
	}

	static boolean matches(DynamicObject obj, QFilter[] filters) {
		if (filters != null) {
			for (QFilter filter : filters) {
				if (filter != null && !filter.test(path -> valueOf(obj, path))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The value of a field path on an object: "id" is the primary key, a dotted path goes through
	 * references ("org.id"), through entry rows it gives the list of the rows' values
	 * ("entryentity.qty"); a reference at the end of the path counts by its primary key.
	 */
	static Object valueOf(DynamicObject obj, String path) {
		if (obj == null || path == null) {
			return null;
		}
		int dot = path.indexOf('.');
		String head = dot < 0 ? path : path.substring(0, dot);
		Object value;
		if ("id".equals(head)) {
			value = obj.getPkValue();
		} else if (obj.containsProperty(head)) {
			value = obj.get(head);
		} else {
			return null;
		}
		if (dot < 0) {
			return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
		}
		String rest = path.substring(dot + 1);
		if (value instanceof DynamicObject) {
			return valueOf((DynamicObject) value, rest);
		}
		if (value instanceof Collection) {
			List<Object> values = new ArrayList<>();
			for (Object row : (Collection<?>) value) {
				if (row instanceof DynamicObject) {
					values.add(valueOf((DynamicObject) row, rest));
				}
			}
			return values;
		}
		return null;
	}

	private static DynamicObject byPk(String entityName, Object pk) {
		Map<String, DynamicObject> rows = entityName == null || pk == null ? null : STORE.get(entityName);
		if (rows == null) {
			return null;
		}
		synchronized (rows) {
			return copyOf(rows.get(String.valueOf(pk)));
		}
	}

	/** A copy of the object and its entry rows; references to other objects are shared. */
	private static DynamicObject copyOf(DynamicObject src) {
		if (src == null) {
			return null;
		}
		DynamicObject dst = new DynamicObject(src.getDataEntityType());
		for (IDataEntityProperty p : src.getDataEntityType().getProperties()) {
			Object value = p.getValueFast(src);
			if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = (DynamicObjectCollection) p.getValueFast(dst);
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(copyOf(row));
				}
			} else if (value != null || !(p instanceof DynamicComplexProperty)) {
				p.setValueFast(dst, value);
			}
		}
		stored(dst);
		return dst;
	}

	private static Map<String, DynamicObject> table(String entityName) {
		return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
	}

	private static boolean isEmptyPk(Object pk) {
		if (pk == null) {
			return true;
		}
		if (pk instanceof Number) {
			return ((Number) pk).longValue() == 0L;
		}
		return pk.toString().trim().isEmpty();
	}
}
