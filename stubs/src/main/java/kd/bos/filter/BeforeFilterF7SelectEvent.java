// Stand-in for the platform's BeforeFilterF7SelectEvent: plain; only the members this project calls.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** A filter column is about to open its F7 selection: listeners may add filters or cancel. */
public class BeforeFilterF7SelectEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private final List<QFilter> qfilters = new ArrayList<>();
	private boolean cancel;

	public BeforeFilterF7SelectEvent(Object source, String fieldName) {
		super(source);
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public List<QFilter> getQfilters() {
		return qfilters;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
