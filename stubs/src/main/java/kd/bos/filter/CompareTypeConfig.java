// Stand-in for the platform's CompareTypeConfig: plain; only the members this project calls.
package kd.bos.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A filter container's compare-operator settings per field. */
public class CompareTypeConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<CompareTypeField> compareTypeFields = new ArrayList<>();

	public List<CompareTypeField> getCompareTypeFields() {
		return compareTypeFields;
	}
}
