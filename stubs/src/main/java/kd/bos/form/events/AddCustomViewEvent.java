// Stand-in for the platform's AddCustomViewEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.CustomView;

public class AddCustomViewEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private transient CustomView customView;

	public AddCustomViewEvent(Object source) {
		super(source);
	}

	public CustomView getCustomView() {
		return customView;
	}
}
