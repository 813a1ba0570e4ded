// Stand-in for the platform's OrgRelationItemType: plain; only the members this project calls.
package kd.bos.entity.property.org;

import java.io.Serializable;

/** A delegation relation type: number and the from/to org view types. */
public class OrgRelationItemType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String number;
	private String fromtype;
	private String totype;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getFromtype() {
		return fromtype;
	}

	public String getTotype() {
		return totype;
	}
}
