// Stand-in for the platform's FuzzySearch: plain; only the members this project calls.
package kd.bos.entity.param;

import java.io.Serializable;

/** The fuzzy-search settings of a bill parameter. */
public class FuzzySearch implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean f7FullName;

	public boolean isF7FullName() {
		return f7FullName;
	}

	public void setF7FullName(boolean f7FullName) {
		this.f7FullName = f7FullName;
	}
}
