// Stand-in for the platform's FieldControlRule: plain; only the members this project calls.
package kd.bos.permission.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Which fields of one row the user may not read or not write. */
public class FieldControlRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<String> canNotReadFields = new HashSet<>();
	private Set<String> canNotWriteFields = new HashSet<>();
	private List<Object> canNotReadRuleFields = new ArrayList<>();
	private List<Object> canNotWriteRuleFields = new ArrayList<>();

	public Set<String> getCanNotReadFields() {
		return canNotReadFields;
	}

	public void setCanNotReadFields(Set<String> canNotReadFields) {
		this.canNotReadFields = canNotReadFields;
	}

	public Set<String> getCanNotWriteFields() {
		return canNotWriteFields;
	}

	public void setCanNotWriteFields(Set<String> canNotWriteFields) {
		this.canNotWriteFields = canNotWriteFields;
	}

	public void setCanNotReadRuleFields(List<Object> canNotReadRuleFields) {
		this.canNotReadRuleFields = canNotReadRuleFields;
	}

	public void setCanNotWriteRuleFields(List<Object> canNotWriteRuleFields) {
		this.canNotWriteRuleFields = canNotWriteRuleFields;
	}
}
