// Stand-in for the platform's BeforeFieldPostBackEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeFieldPostBackEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final Object value;
	private final int rowIndex;
	private final int parentRowIndex;
	private String key;
	private boolean cancel;

	public BeforeFieldPostBackEvent(Object source, Object value, int rowIndex, int parentRowIndex) {
		super(source);
		this.value = value;
		this.rowIndex = rowIndex;
		this.parentRowIndex = parentRowIndex;
	}

	public Object getValue() {
		return value;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getParentRowIndex() {
		return parentRowIndex;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
