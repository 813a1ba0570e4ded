// Stand-in for the platform's HyperLinkClickArgs: plain; only the members this project calls.
package kd.bos.form.events;

/** Wraps a hyperlink click event of a list; a plugin may cancel the default handling. */
public class HyperLinkClickArgs {
	private final Object hyperLinkClickEvent;
	private boolean cancel;

	public HyperLinkClickArgs(Object hyperLinkClickEvent, boolean cancel) {
		this.hyperLinkClickEvent = hyperLinkClickEvent;
		this.cancel = cancel;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
