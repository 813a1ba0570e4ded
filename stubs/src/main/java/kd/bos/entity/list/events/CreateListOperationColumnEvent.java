// Stand-in for the platform's CreateListOperationColumnEvent: plain; only the members this project calls.
package kd.bos.entity.list.events;

import java.util.EventObject;

import kd.bos.entity.list.column.AbstractColumnDesc;

/** Asks a listener for an extra list column. */
public class CreateListOperationColumnEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private AbstractColumnDesc columnDesc;

	public CreateListOperationColumnEvent(Object source) {
		super(source);
	}

	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}
}
