// Stand-in for the platform's CreateListTemplateTextColumnEvent: plain; only the members this project calls.
package kd.bos.entity.list.events;

import java.util.EventObject;

import kd.bos.entity.list.column.AbstractColumnDesc;

/** Asks a listener for an extra list column. */
public class CreateListTemplateTextColumnEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private AbstractColumnDesc columnDesc;

	public CreateListTemplateTextColumnEvent(Object source) {
		super(source);
	}

	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}
}
