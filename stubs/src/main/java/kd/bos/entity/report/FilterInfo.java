// Stand-in for the platform's FilterInfo: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/** The filter of a report query: filter items, column-head items, quick filter, common filters. */
public class FilterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<FilterItemInfo> filterItems = new ArrayList<>();
	private List<FilterItemInfo> tableHeadFilterItems = new ArrayList<>();
	private final Map<String, Object> col2ndFilterOption = new HashMap<>();
	private FastFilter fastFilter;
	private Map<String, QFilter> commFilter = new HashMap<>();
	private List<QFilter> qFilters = new ArrayList<>();

	public void addFilterItem(String propName, Object value, String compareType) {
		filterItems.add(new FilterItemInfo(propName, value, compareType));
	}

	/** The first item on the property, or null. */
	public FilterItemInfo getFilterItem(String propName) {
		for (FilterItemInfo item : filterItems) {
			if (propName != null && propName.equals(item.getPropName())) {
				return item;
			}
		}
		return null;
	}

	public List<FilterItemInfo> getFilterItems() {
		return filterItems;
	}

	public List<FilterItemInfo> getTableHeadFilterItems() {
		return tableHeadFilterItems;
	}

	public void setTableHeadFilterItems(List<FilterItemInfo> tableHeadFilterItems) {
		this.tableHeadFilterItems = tableHeadFilterItems;
	}

	/** Takes over the column second-filter options of another filter. */
	public void copyCol2ndFilterOption(FilterInfo other) {
		if (other != null && other != this) {
			col2ndFilterOption.clear();
			col2ndFilterOption.putAll(other.col2ndFilterOption);
		}
	}

	public void setFastFilter(FastFilter fastFilter) {
		this.fastFilter = fastFilter;
	}

	public void setCommFilter(Map<String, QFilter> commFilter) {
		this.commFilter = commFilter;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}
}
