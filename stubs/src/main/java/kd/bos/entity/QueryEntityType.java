// Stand-in for the platform's QueryEntityType: plain; only the members this project calls.
package kd.bos.entity;

/** A query entity over other entities; bills open from it use its edit entity. */
public class QueryEntityType extends MainEntityType {

	private static final long serialVersionUID = 1L;

	private String editEntityName;

	public QueryEntityType() {
	}

	public QueryEntityType(String name) {
		super(name);
	}

	public String getEditEntityName() {
		return editEntityName;
	}
}
