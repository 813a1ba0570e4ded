// Stand-in for the platform's CompareSearchValue: plain; only the members this project calls.
package kd.bos.list.column;

import java.util.ArrayList;
import java.util.List;

/** A search on a special list column with a compare operator and the searched values. */
public class CompareSearchValue extends ComboSearchValue {
	private static final long serialVersionUID = 1L;

	private String compareId;
	private List<String> values = new ArrayList<>();

	public CompareSearchValue() {
	}

	public CompareSearchValue(String entityId, ListColumnMeta listColumnMeta, String compareId, List<String> values) {
		super(entityId, listColumnMeta);
		this.compareId = compareId;
		this.values = values;
	}

	public String getCompareId() {
		return compareId;
	}

	public List<String> getValues() {
		return values;
	}
}
