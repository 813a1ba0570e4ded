// Stand-in for the platform's ListHyperLinkClickEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

/** A click on a hyperlink cell of a list: the column's field and the row. */
public class ListHyperLinkClickEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private final int rowIndex;

	public ListHyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
		super(source);
		this.fieldName = fieldName;
		this.rowIndex = rowIndex;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getRowIndex() {
		return rowIndex;
	}
}
