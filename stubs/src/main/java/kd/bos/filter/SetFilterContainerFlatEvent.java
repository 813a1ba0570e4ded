// Stand-in for the platform's SetFilterContainerFlatEvent: plain; only the members this project calls.
package kd.bos.filter;

import java.util.EventObject;

/** A filter container is about to lay its columns out flat. */
public class SetFilterContainerFlatEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SetFilterContainerFlatEvent(Object source) {
		super(source);
	}
}
