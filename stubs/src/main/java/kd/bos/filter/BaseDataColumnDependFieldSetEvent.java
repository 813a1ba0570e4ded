// Stand-in for the platform's BaseDataColumnDependFieldSetEvent: plain; only the members this project calls.
package kd.bos.filter;

import java.util.EventObject;

/** A common basedata filter column asks which field it depends on. */
public class BaseDataColumnDependFieldSetEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String fieldName;

	public BaseDataColumnDependFieldSetEvent(Object source, String fieldName) {
		super(source);
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
