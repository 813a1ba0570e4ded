// Stand-in for the platform's FilterParameter: plain; only the members this project calls.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Filters, order-by and selected fields of a query (the filter list is live). */
public class FilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<QFilter> qFilters;
	private String orderBy;
	private List<String> selectFields;

	public FilterParameter() {
		this((List<QFilter>) null, null);
	}

	public FilterParameter(List<QFilter> qFilters, String orderBy) {
		this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
		this.orderBy = orderBy;
	}

	/** One filter (none when null). */
	public FilterParameter(QFilter qFilter, String orderBy) {
		this((List<QFilter>) null, orderBy);
		if (qFilter != null) {
			this.qFilters.add(qFilter);
		}
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
	}

	public String getOrderBy() {
		return orderBy;
	}

	/** The fields the filters use (null when not given). */
	public List<String> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(List<String> selectFields) {
		this.selectFields = selectFields;
	}
}
