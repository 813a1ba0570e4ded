// Stand-in for the platform's BeforeShowBillFormEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;

/** Raised before a list opens a bill; a plugin may change the show parameter or cancel. */
public class BeforeShowBillFormEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final BillShowParameter parameter;
	private boolean cancel;

	public BeforeShowBillFormEvent(Object source, BillShowParameter parameter) {
		super(source);
		this.parameter = parameter;
	}

	public BillShowParameter getParameter() {
		return parameter;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
