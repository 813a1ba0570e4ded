// Stand-in for the platform's OrgProp: plain; only the members this project calls.
package kd.bos.entity.property;

import java.util.List;
import kd.bos.entity.property.org.OrgRelationItem;

/** A reference to an org; orgRelation is the delegation relation that gives its default. */
public class OrgProp extends BasedataProp {
	private static final long serialVersionUID = 1L;

	private String orgFunc;
	private List<OrgRelationItem> orgRelation;

	public OrgProp() {
		setBaseEntityId("bos_org");
	}

	public String getOrgFunc() {
		return orgFunc;
	}

	public List<OrgRelationItem> getOrgRelation() {
		return orgRelation;
	}

	public void setOrgRelation(List<OrgRelationItem> orgRelation) {
		this.orgRelation = orgRelation;
	}
}
