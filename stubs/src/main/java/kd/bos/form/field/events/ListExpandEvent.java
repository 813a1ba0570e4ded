// Stand-in for the platform's ListExpandEvent: plain; only the members this project calls.
package kd.bos.form.field.events;

import java.util.EventObject;

/** A row of a list was expanded. */
public class ListExpandEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public ListExpandEvent(Object source) {
		super(source);
	}
}
