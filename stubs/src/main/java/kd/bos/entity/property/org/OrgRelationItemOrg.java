// Stand-in for the platform's OrgRelationItemOrg: plain; only the members this project calls.
package kd.bos.entity.property.org;

import java.io.Serializable;

/** The source org field of a delegation relation: its field key (number) and name. */
public class OrgRelationItemOrg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String number;
	private String name;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
