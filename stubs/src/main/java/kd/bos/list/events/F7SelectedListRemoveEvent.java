// Stand-in for the platform's F7SelectedListRemoveEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

/** An item (or all items) removed from the F7 selected list; param is the removed item's value. */
public class F7SelectedListRemoveEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Object param;

	public F7SelectedListRemoveEvent(Object source, Object param) {
		super(source);
		this.param = param;
	}

	public Object getParam() {
		return param;
	}
}
