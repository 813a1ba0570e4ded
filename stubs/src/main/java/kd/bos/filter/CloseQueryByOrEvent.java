// Stand-in for the platform's CloseQueryByOrEvent: plain; only the members this project calls.
package kd.bos.filter;

import java.util.EventObject;

/** A filter container's or-combined query was closed. */
public class CloseQueryByOrEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public CloseQueryByOrEvent(Object source) {
		super(source);
	}
}
