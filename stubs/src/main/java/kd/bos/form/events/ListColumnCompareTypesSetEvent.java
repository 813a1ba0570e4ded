// Stand-in for the platform's ListColumnCompareTypesSetEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

/** Raised when a list column's compare types are being set. */
public class ListColumnCompareTypesSetEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public ListColumnCompareTypesSetEvent(Object source) {
		super(source);
	}
}
