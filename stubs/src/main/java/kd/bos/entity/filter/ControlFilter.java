// Stand-in for the platform's ControlFilter: plain; only the members this project calls.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The values a filter control holds for one field. */
public class ControlFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private final List<Object> value;

	public ControlFilter(String fieldName, List<Object> value) {
		this.fieldName = fieldName;
		this.value = value == null ? new ArrayList<>() : value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public List<Object> getValue() {
		return value;
	}
}
