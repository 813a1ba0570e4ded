// Stand-in for the platform's FlexColumnSplitService: plain; only the members this project calls.
package kd.bos.report.flex;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.field.format.FlexValueFormatter;

/**
 * Splits a report's flex field into columns: maps each split column key to its flex field, and reads the split
 * values of a row. Empty unless splits are put into getFlexBaseFieldKeyMap().
 */
public class FlexColumnSplitService {

	private final Map<String, String> flexBaseFieldKeyMap = new HashMap<>();
	private MainEntityType entityType;

	/** Split column key -> flex field key. */
	public Map<String, String> getFlexBaseFieldKeyMap() {
		return flexBaseFieldKeyMap;
	}

	public String getFlexFieldKey(String splitColumnKey) {
		return flexBaseFieldKeyMap.get(splitColumnKey);
	}

	public MainEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	/** The row's values of every split column of the flex field (read from the row by split column key). */
	public Map<String, Object> getSplitFlexFieldValue(FlexProp flexProp, FlexValueFormatter formatter, DynamicObject rowData) {
		Map<String, Object> values = new HashMap<>();
		String flexKey = flexProp == null ? null : flexProp.getName();
		for (Map.Entry<String, String> entry : flexBaseFieldKeyMap.entrySet()) {
			if (entry.getValue().equals(flexKey) && rowData.containsProperty(entry.getKey())) {
				values.put(entry.getKey(), rowData.get(entry.getKey()));
			}
		}
		return values;
	}
}
