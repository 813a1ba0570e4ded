// Stand-in for the platform's ControlFilters: plain; only the members this project calls.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The filter values a page's filter controls hold: quick-filter values, other values, and/or filter, search text. */
public class ControlFilters implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Map<String, List<Object>>> fastFilterValues;
	private final List<Map<String, List<Object>>> otherFilterValues;
	private List<Map<String, List<Object>>> andFilter = new ArrayList<>();
	private String searchText;

	public ControlFilters(List<Map<String, List<Object>>> fastFilterValues) {
		this(fastFilterValues, null);
	}

	public ControlFilters(List<Map<String, List<Object>>> fastFilterValues, List<Map<String, List<Object>>> otherFilterValues) {
		this.fastFilterValues = fastFilterValues == null ? new ArrayList<>() : fastFilterValues;
		this.otherFilterValues = otherFilterValues == null ? new ArrayList<>() : otherFilterValues;
	}

	public List<Map<String, List<Object>>> getFastFilterValues() {
		return fastFilterValues;
	}

	public List<Map<String, List<Object>>> getOtherFilterValues() {
		return otherFilterValues;
	}

	public List<Map<String, List<Object>>> getAndFilter() {
		return andFilter;
	}

	public void setAndFilter(List<Map<String, List<Object>>> andFilter) {
		this.andFilter = andFilter == null ? new ArrayList<>() : andFilter;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
}
