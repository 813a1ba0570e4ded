// Stand-in for the platform's ClosedCallBackEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;

public class ClosedCallBackEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String actionId;
	private final Object returnData;
	private transient IFormView view;

	public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
		super(source);
		this.actionId = actionId;
		this.returnData = returnData;
	}

	public String getActionId() {
		return actionId;
	}

	public Object getReturnData() {
		return returnData;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}
}
