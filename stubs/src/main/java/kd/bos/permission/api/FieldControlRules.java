// Stand-in for the platform's FieldControlRules: plain; only the members this project calls.
package kd.bos.permission.api;

import java.io.Serializable;

/** The field control rules of a user on an entity. */
public class FieldControlRules implements Serializable {

	private static final long serialVersionUID = 1L;

	private FieldControlRule rule;

	/** The fields the user may not read or write (the same for every row). */
	public FieldControlRule getRule() {
		return rule;
	}

	public void setRule(FieldControlRule rule) {
		this.rule = rule;
	}
}
