// Stand-in for the platform's MobFilterSortInitEvent: plain; only the members this project calls.
package kd.bos.filter.mcontrol;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

/** A mobile filter-sort panel initialises its filter columns. */
public class MobFilterSortInitEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient List<FilterColumn> filterColumns;

	public MobFilterSortInitEvent(Object source, List<FilterColumn> filterColumns) {
		super(source);
		this.filterColumns = filterColumns;
	}

	public List<FilterColumn> getFilterColumns() {
		return filterColumns;
	}
}
