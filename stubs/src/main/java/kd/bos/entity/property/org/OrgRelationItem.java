// Stand-in for the platform's OrgRelationItem: plain; only the members this project calls.
package kd.bos.entity.property.org;

import java.io.Serializable;

/** One delegation relation of an org field: source org field, relation type and direction. */
public class OrgRelationItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private OrgRelationItemOrg org;
	private OrgRelationItemType type;
	private OrgRelationDirect direct;

	public OrgRelationItemOrg getOrg() {
		return org;
	}

	public void setOrg(OrgRelationItemOrg org) {
		this.org = org;
	}

	public OrgRelationItemType getType() {
		return type;
	}

	public void setType(OrgRelationItemType type) {
		this.type = type;
	}

	public OrgRelationDirect getDirect() {
		return direct;
	}

	public void setDirect(OrgRelationDirect direct) {
		this.direct = direct;
	}
}
