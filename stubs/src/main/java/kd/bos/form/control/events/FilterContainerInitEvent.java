// Stand-in for the platform's FilterContainerInitEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

/** Sent when a filter container is initialised, with its common filter columns. */
public class FilterContainerInitEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final List<FilterColumn> commonFilterColumns;

	public FilterContainerInitEvent(Object source, List<FilterColumn> commonFilterColumns) {
		super(source);
		this.commonFilterColumns = commonFilterColumns == null ? new ArrayList<>() : commonFilterColumns;
	}

	public List<FilterColumn> getCommonFilterColumns() {
		return commonFilterColumns;
	}
}
