// Stand-in for the platform's DeleteRule: plain; only the members this project calls.
package kd.bos.form.fieldtip;

import java.util.ArrayList;
import java.util.List;

/** When a field tip goes away: on an action ("isChange") of the listed fields. */
public class DeleteRule {
	private String action;
	private List<String> fields = new ArrayList<>();

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}
}
