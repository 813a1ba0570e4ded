// Stand-in for the platform's SetFilterContainerBaseDataSearchClosedEvent: plain; only the members this project calls.
package kd.bos.filter;

import java.util.EventObject;

/** A filter container's basedata search was closed. */
public class SetFilterContainerBaseDataSearchClosedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SetFilterContainerBaseDataSearchClosedEvent(Object source) {
		super(source);
	}
}
