// Stand-in for the platform's CustomParam: plain; only the members this project calls.
package kd.bos.entity.param;

import java.io.Serializable;
import java.util.Set;

/** Asks for custom parameters of a group by key. */
public class CustomParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupNumber;
	private Set<String> searchKeySet;

	public String getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}

	public Set<String> getSearchKeySet() {
		return searchKeySet;
	}

	public void setSearchKeySet(Set<String> searchKeySet) {
		this.searchKeySet = searchKeySet;
	}
}
