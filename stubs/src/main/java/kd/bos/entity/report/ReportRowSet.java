// Stand-in for the platform's ReportRowSet: plain; only the members this project calls.
package kd.bos.entity.report;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** A forward cursor over a slice of report rows (values by column name). */
public class ReportRowSet {

	private final List<Map<String, Object>> rows;
	private final Set<String> columnNames;
	private int index = -1;

	public ReportRowSet(List<Map<String, Object>> rows, Set<String> columnNames) {
		this.rows = rows;
		this.columnNames = columnNames;
	}

	public boolean next() {
		if (index + 1 < rows.size()) {
			index++;
			return true;
		}
		return false;
	}

	public Object getObject(String columnName) {
		return rows.get(index).get(columnName);
	}

	public boolean containsColumn(String columnName) {
		return columnNames.contains(columnName);
	}
}
