// Stand-in for the platform's MobileSearchInitEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

/** Sent when a mobile search control is initialised; listeners may change its filter columns. */
public class MobileSearchInitEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private List<FilterColumn> filterColumns;

	public MobileSearchInitEvent(Object source, List<FilterColumn> filterColumns) {
		super(source);
		this.filterColumns = filterColumns == null ? new ArrayList<>() : filterColumns;
	}

	public List<FilterColumn> getFilterColumns() {
		return filterColumns;
	}
}
