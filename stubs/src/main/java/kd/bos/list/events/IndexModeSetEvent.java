// Stand-in for the platform's IndexModeSetEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

/** Asks plugins whether the list queries in index mode (off unless a plugin sets it). */
public class IndexModeSetEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private boolean indexMode;

	public IndexModeSetEvent(Object source) {
		super(source);
	}

	public boolean isIndexMode() {
		return indexMode;
	}

	public void setIndexMode(boolean indexMode) {
		this.indexMode = indexMode;
	}
}
