// Stand-in for the platform's RowClickEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A click on a grid row (row -1: no row). */
public class RowClickEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int row;

	public RowClickEvent(Object source, int row) {
		super(source);
		this.row = row;
	}

	public int getRow() {
		return row;
	}
}
