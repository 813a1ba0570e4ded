// Stand-in for the platform's ListBeforeBindDataEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.list.ListEvent;

/** Raised before a list binds a page of rows; names the list request that caused it (null for a plain bind). */
public class ListBeforeBindDataEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final ListEvent listEvent;
	private boolean cancel;

	public ListBeforeBindDataEvent(Object source, ListEvent listEvent) {
		super(source);
		this.listEvent = listEvent;
	}

	public ListEvent getListEvent() {
		return listEvent;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
