// Stand-in for the platform's BeforeItemClickEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Sent before a toolbar item's click is handled; a listener may cancel it. */
public class BeforeItemClickEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String itemKey;
	private final String operationKey;
	private boolean cancel;

	public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
		super(source);
		this.itemKey = itemKey;
		this.operationKey = operationKey;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
