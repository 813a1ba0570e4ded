// Stand-in for the platform's OrgRelationConfig: plain; only the members this project calls.
package kd.bos.entity.property.org;

import java.io.Serializable;

/** The principal relation of an org field: principal org field, relation type and direction. */
public class OrgRelationConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private OrgRelationItemOrg principal;
	private OrgRelationItemType type;
	private OrgRelationDirect direct;

	public OrgRelationItemOrg getPrincipal() {
		return principal;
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
