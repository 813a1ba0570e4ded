// Stand-in for the platform's AbstractRule: plain; only the members this project calls.
package kd.bos.entity.rule;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** A form rule: the entity it is defined on and the fields whose changes raise it. */
public class AbstractRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String source;
	private Set<String> depFldSet = new HashSet<>();

	/** The name of the entity the rule is defined on. */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/** The names of the fields the rule depends on. */
	public Set<String> getDepFldSet() {
		return depFldSet;
	}
}
