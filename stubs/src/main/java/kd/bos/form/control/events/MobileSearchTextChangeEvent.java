// Stand-in for the platform's MobileSearchTextChangeEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Sent when the text of a mobile search control changes; a listener may cancel the search. */
public class MobileSearchTextChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String text;
	private boolean cancel;

	public MobileSearchTextChangeEvent(Object source, String text) {
		super(source);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
