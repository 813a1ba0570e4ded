// Stand-in for the platform's ProgressEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A progress poll; listeners set the percentage. */
public class ProgressEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private int progress;

	public ProgressEvent(Object source) {
		super(source);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
