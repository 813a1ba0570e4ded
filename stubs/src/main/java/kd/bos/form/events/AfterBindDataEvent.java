// Stand-in for the platform's AfterBindDataEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterBindDataEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public AfterBindDataEvent(Object source) {
		super(source);
	}
}
