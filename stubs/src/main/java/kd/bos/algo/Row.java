// Stand-in for the platform's Row: plain; only the members this project calls.
package kd.bos.algo;

import java.util.Arrays;
import java.util.List;

/** One row of a DataSet: values read by field name (case-insensitive) or by index. */
public class Row {
	private final List<String> fieldNames;
	private final Object[] values;

	public Row(List<String> fieldNames, Object[] values) {
		this.fieldNames = fieldNames;
		this.values = values;
	}

	public Object get(int index) {
		return values[index];
	}

	public Object get(String field) {
		for (int i = 0; i < fieldNames.size(); i++) {
			if (fieldNames.get(i).equalsIgnoreCase(field)) {
				return i < values.length ? values[i] : null;
			}
		}
		throw new AlgoException("Field not found: " + field);
	}

	public String getString(String field) {
		Object v = get(field);
		return v == null ? null : v.toString();
	}

	public Long getLong(String field) {
		Object v = get(field);
		if (v == null) {
			return null;
		}
		return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
