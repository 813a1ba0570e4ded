// Stand-in for the platform's FastFilter: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/** The quick-search values of a filter container and the filters built from them. */
public class FastFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Map<String, List<Object>>> fastFilterValues;
	private final List<QFilter> fastQFilters;

	public FastFilter(List<Map<String, List<Object>>> fastFilterValues, List<QFilter> fastQFilters) {
		this.fastFilterValues = fastFilterValues;
		this.fastQFilters = fastQFilters;
	}

	public List<Map<String, List<Object>>> getFastFilterValues() {
		return fastFilterValues;
	}

	public List<QFilter> getFastQFilters() {
		return fastQFilters;
	}
}
