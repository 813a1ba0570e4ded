// Stand-in for the platform's ListRowFilterEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

/** A filter on a list column's values, set from the grid header. */
public class ListRowFilterEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String fieldName;

	public ListRowFilterEvent(Object source, String fieldName) {
		super(source);
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
