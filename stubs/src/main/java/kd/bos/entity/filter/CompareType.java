// Stand-in for the platform's CompareType: plain; only the members this project calls.
package kd.bos.entity.filter;

import java.io.Serializable;

/** A compare operator offered for a filter field (id, name, and the operator it stands for). */
public class CompareType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String operator;

	public CompareType() {
	}

	public CompareType(String id, String name, String operator) {
		this.id = id;
		this.name = name;
		this.operator = operator;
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

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}
