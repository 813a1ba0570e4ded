// Stand-in for the platform's CompareType: plain; only the members this project calls.
package kd.bos.entity.filter;

import java.io.Serializable;

/** A compare operator offered for a filter field (id and name). */
public class CompareType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public CompareType() {
	}

	public CompareType(String id, String name, String operator) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
