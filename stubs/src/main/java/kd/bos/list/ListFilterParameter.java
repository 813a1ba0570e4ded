// Stand-in for the platform's ListFilterParameter: plain; only the members this project calls.
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** The filters a list page is opened with: filters, order and the selected entry entity. */
public class ListFilterParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<QFilter> qFilters = new ArrayList<>();
	private String orderBy;
	private String selectEntity;

	public ListFilterParameter() {
	}

	public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
		this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
		this.orderBy = orderBy;
	}

	/** The filters (a live list). */
	public List<QFilter> getQFilters() {
		if (qFilters == null) {
			qFilters = new ArrayList<>();
		}
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	/** Adds one filter. */
	public void setFilter(QFilter filter) {
		getQFilters().add(filter);
	}

	public String getOrderBy() {
		return orderBy;
	}

	public String getSelectEntity() {
		return selectEntity;
	}
}
