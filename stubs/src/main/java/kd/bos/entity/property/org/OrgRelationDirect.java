// Stand-in for the platform's OrgRelationDirect: plain; only the members this project calls.
package kd.bos.entity.property.org;

import java.io.Serializable;

/** The direction of a delegation relation (index is the direction view type). */
public class OrgRelationDirect implements Serializable {
	private static final long serialVersionUID = 1L;

	private String index;
	private String name;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
