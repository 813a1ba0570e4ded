// Stand-in for the platform's FilterCondition: plain; only the members this project calls.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rows of a filter grid (field, compare type, values, and/or), as the client posts them (a JSON bean). */
public class FilterCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Map<String, Object>> filterRow = new ArrayList<>();

	public List<Map<String, Object>> getFilterRow() {
		return filterRow;
	}

	public void setFilterRow(List<Map<String, Object>> filterRow) {
		this.filterRow = filterRow;
	}
}
