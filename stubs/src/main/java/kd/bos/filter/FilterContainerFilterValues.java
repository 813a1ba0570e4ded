// Stand-in for the platform's FilterContainerFilterValues: plain; only the members this project calls.
package kd.bos.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The values last searched in a filter container: quick-filter values and the other (common/scheme) values, each a
 * list of {"FieldName": [...], "Value": [...]} entries.
 */
public class FilterContainerFilterValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Map<String, List<Object>>> fastFilterValues;
	private final List<Map<String, List<Object>>> otherFilterValues;

	public FilterContainerFilterValues() {
		this(null, null);
	}

	public FilterContainerFilterValues(List<Map<String, List<Object>>> fastFilterValues,
			List<Map<String, List<Object>>> otherFilterValues) {
		this.fastFilterValues = fastFilterValues == null ? new ArrayList<>() : fastFilterValues;
		this.otherFilterValues = otherFilterValues == null ? new ArrayList<>() : otherFilterValues;
	}

	public List<Map<String, List<Object>>> getFastFilterValues() {
		return fastFilterValues;
	}

	public List<Map<String, List<Object>>> getOtherFilterValues() {
		return otherFilterValues;
	}

	public boolean isEmpty() {
		return fastFilterValues.isEmpty() && otherFilterValues.isEmpty();
	}
}
