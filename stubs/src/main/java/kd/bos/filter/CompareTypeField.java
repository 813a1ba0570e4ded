// Stand-in for the platform's CompareTypeField: plain; only the members this project calls.
package kd.bos.filter;

import java.io.Serializable;

/** Assigns a compare operator (by id) to fields (comma-separated names). */
public class CompareTypeField implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String fieldNames;

	public CompareTypeField(String id, String fieldNames) {
		this.id = id;
		this.fieldNames = fieldNames;
	}

	public String getId() {
		return id;
	}

	public String getFieldNames() {
		return fieldNames;
	}
}
