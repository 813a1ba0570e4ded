// Stand-in for the platform's SwitchModeEvent: plain; only the members this project calls.
package kd.bos.filter;

import java.util.EventObject;

/** A filter container switched between its simple and scheme modes. */
public class SwitchModeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SwitchModeEvent(Object source) {
		super(source);
	}
}
