// Stand-in for the platform's CompareTypeModel: plain; only the members this project calls.
package kd.bos.filter;

import kd.bos.entity.filter.CompareType;

/** A compare operator known to the system (id, name, operator). */
public class CompareTypeModel {

	private final String id;
	private final String name;
	private final String operator;

	public CompareTypeModel(String id, String name, String operator) {
		this.id = id;
		this.name = name;
		this.operator = operator;
	}

	public String getId() {
		return id;
	}

	public CompareType createCompareType() {
		return new CompareType(id, name, operator);
	}
}
