// Stand-in for the platform's SetCellFieldValueArgs: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

/** A value set into one list cell: field, row and value. */
public class SetCellFieldValueArgs extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String fieldKey;
	private final int rowIndex;
	private Object value;

	public SetCellFieldValueArgs(Object source, String fieldKey, int rowIndex, Object value) {
		super(source);
		this.fieldKey = fieldKey;
		this.rowIndex = rowIndex;
		this.value = value;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
