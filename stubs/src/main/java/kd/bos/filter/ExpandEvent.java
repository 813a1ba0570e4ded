// Stand-in for the platform's ExpandEvent: plain; only the members this project calls.
package kd.bos.filter;

import java.util.EventObject;

/** A filter container was expanded or collapsed. */
public class ExpandEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ExpandEvent(Object source) {
		super(source);
	}
}
