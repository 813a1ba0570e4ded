// Stand-in for the platform's BeforeClosedEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private boolean cancel;
	private boolean checkDataChange = true;
	private boolean skipNoField;

	public BeforeClosedEvent(Object source) {
		super(source);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isCheckDataChange() {
		return checkDataChange;
	}

	public boolean isSkipNoField() {
		return skipNoField;
	}
}
