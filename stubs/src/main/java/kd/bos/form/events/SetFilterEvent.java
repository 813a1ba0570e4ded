// Stand-in for the platform's SetFilterEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

/** Raised when a list asks for its filter. */
public class SetFilterEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public SetFilterEvent(Object source) {
		super(source);
	}
}
