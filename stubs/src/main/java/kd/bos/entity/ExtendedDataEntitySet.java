// Stand-in for the platform's ExtendedDataEntitySet: plain; only the members this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Bills and all their entry rows, grouped by entity name. */
public class ExtendedDataEntitySet {

	private final Map<String, List<ExtendedDataEntity>> byEntity = new LinkedHashMap<>();

	public ExtendedDataEntitySet() {
	}

	/** Adds the bills and, through the entity's entries, every row below them. */
	public void Parse(DynamicObject[] dataEntities, MainEntityType entityType) {
		for (int i = 0; i < dataEntities.length; i++) {
			add(entityType, dataEntities[i], i, 0);
		}
	}

	/** The data entities of the named entity; empty when there are none. */
	public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
		List<ExtendedDataEntity> rows = byEntity.get(entityKey);
		return rows == null ? new ExtendedDataEntity[0] : rows.toArray(new ExtendedDataEntity[0]);
	}

	private void add(EntityType type, DynamicObject obj, int dataEntityIndex, int rowIndex) {
		if (obj == null) {
			return;
		}
		byEntity.computeIfAbsent(type.getName(), k -> new ArrayList<>())
				.add(new ExtendedDataEntity(obj, dataEntityIndex, rowIndex));
		for (IDataEntityProperty p : type.getProperties()) {
			if (EntityType.isEntry(p)) {
				EntityType itemType = (EntityType) ((ICollectionProperty) p).getItemType();
				List<DynamicObject> rows = obj.getDynamicObjectCollection(p.getName());
				if (rows != null) {
					for (int r = 0; r < rows.size(); r++) {
						add(itemType, rows.get(r), dataEntityIndex, r);
					}
				}
			}
		}
	}
}
