// Stand-in for the platform's MessageBoxClosedEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String callBackId;
	private final int resultValue;
	private final String customVaule;

	public MessageBoxClosedEvent(Object source, String callBackId, int resultValue, String customVaule) {
		super(source);
		this.callBackId = callBackId;
		this.resultValue = resultValue;
		this.customVaule = customVaule;
	}

	public String getCallBackId() {
		return callBackId;
	}

	/** The button the user chose: the result whose value the client sent, or null for an unknown value. */
	public MessageBoxResult getResult() {
		for (MessageBoxResult r : MessageBoxResult.values()) {
			if (r.getValue() == resultValue) {
				return r;
			}
		}
		return null;
	}

	public String getCustomVaule() {
		return customVaule;
	}
}
