// Stand-in for the platform's OrgRelationParam: plain; only the members this project calls.
package kd.bos.org.model;

/** Asks for the organisation related to a source organisation by a relation type and direction. */
public class OrgRelationParam {

	private String number;
	private String toViewType;
	private String fromViewType;
	private String directViewType;
	private Long orgId;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getToViewType() {
		return toViewType;
	}

	public void setToViewType(String toViewType) {
		this.toViewType = toViewType;
	}

	public String getFromViewType() {
		return fromViewType;
	}

	public void setFromViewType(String fromViewType) {
		this.fromViewType = fromViewType;
	}

	public String getDirectViewType() {
		return directViewType;
	}

	public void setDirectViewType(String directViewType) {
		this.directViewType = directViewType;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
}
