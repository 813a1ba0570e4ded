// Stand-in for the platform's SearchClickEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

/** A search click of a filter control: the posted filter values, the filter built from them and the fast-filter conditions. */
public class SearchClickEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> filterValues;
	private FilterParameter filterParameter;
	private final List<QFilter> fastQFilters;

	public SearchClickEvent(Object source, Map<String, Object> filterValues, FilterParameter filterParameter, List<QFilter> fastQFilters) {
		super(source);
		this.filterValues = filterValues == null ? new HashMap<>() : filterValues;
		this.filterParameter = filterParameter;
		this.fastQFilters = fastQFilters == null ? new ArrayList<>() : fastQFilters;
	}

	public Map<String, Object> getFilterValues() {
		return filterValues;
	}

	public FilterParameter getFilterParameter() {
		return filterParameter;
	}

	public void setFilterParameter(FilterParameter filterParameter) {
		this.filterParameter = filterParameter;
	}

	public List<QFilter> getFastQFilters() {
		return fastQFilters;
	}
}
