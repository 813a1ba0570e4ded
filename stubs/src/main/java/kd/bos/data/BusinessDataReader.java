// Stand-in for the platform's BusinessDataReader: plain; only the members this project calls.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Reads stored business data through BusinessDataServiceHelper's store; loaded objects are marked as from the database. */
public class BusinessDataReader {

	public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
		return fromDatabase(BusinessDataServiceHelper.loadSingle(pk, type));
	}

	/** The stored object; the store keeps whole objects, so every entry row is there. */
	public static DynamicObject loadSingle(Object pk, DynamicObjectType type, int startRow, int pageSize) {
		return loadSingle(pk, type);
	}

	/** The stored object (its header values are those of the whole stored object). */
	public static DynamicObject loadHead(Object pk, DynamicObjectType type) {
		return loadSingle(pk, type);
	}

	/** The stored objects keyed by the given primary keys; keys not stored are left out. */
	public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		if (pks != null) {
			for (Object pk : pks) {
				DynamicObject obj = loadSingle(pk, type);
				if (obj != null) {
					result.put(pk, obj);
				}
			}
		}
		return result;
	}

	/** Fills each reference whose id is set but whose object is not, from the stored data of its type (entry rows too). */
	public static void loadRefence(Object[] dataEntities, IDataEntityType type) {
		if (dataEntities == null || type == null) {
			return;
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			for (Object o : dataEntities) {
				if (!(o instanceof DynamicObject)) {
					continue;
				}
				DynamicObject obj = (DynamicObject) o;
				if (prop instanceof DynamicComplexProperty) {
					fillReference(obj, (DynamicComplexProperty) prop);
				} else if (prop instanceof DynamicCollectionProperty) {
					DynamicObjectCollection rows = (DynamicObjectCollection) prop.getValueFast(obj);
					if (rows != null && !rows.isEmpty()) {
						loadRefence(rows.toArray(new DynamicObject[0]), ((DynamicCollectionProperty) prop).getItemType());
					}
				}
			}
		}
	}

	private static void fillReference(DynamicObject obj, DynamicComplexProperty prop) {
		String refIdName = prop.getRefIdPropName();
		if (refIdName == null || !(prop.getComplexType() instanceof DynamicObjectType) || prop.getValueFast(obj) != null
				|| !obj.containsProperty(refIdName)) {
			return;
		}
		Object id = obj.get(refIdName);
		if (id == null || "".equals(id) || (id instanceof Number && ((Number) id).longValue() == 0)) {
			return;
		}
		DynamicObject ref = BusinessDataServiceHelper.loadSingle(id, (DynamicObjectType) prop.getComplexType());
		if (ref != null) {
			prop.setValueFast(obj, ref);
		}
	}

	private static DynamicObject fromDatabase(DynamicObject obj) {
		if (obj != null) {
			obj.getDataEntityState().setFromDatabase(true);
		}
		return obj;
	}
}
