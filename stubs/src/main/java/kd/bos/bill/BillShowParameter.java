// Stand-in for the platform's BillShowParameter: plain; only the members this project calls.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** The show parameter of a bill page: which record (pk) and in which bill status. */
public class BillShowParameter extends FormShowParameter {
	private Object pkId;
	private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;
	private String billTypeId;
	private Long layoutSchemeId;
	private Long layoutMainOrgId;
	private boolean disableLayoutScheme;
	private boolean enableUserReentrant;
	private String archiveKey;
	private String routeKey;
	private String permissionEntityId;

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public BillOperationStatus getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(BillOperationStatus billStatus) {
		this.billStatus = billStatus;
	}

	public String getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(String billTypeId) {
		this.billTypeId = billTypeId;
	}

	public Long getLayoutSchemeId() {
		return layoutSchemeId;
	}


	public Long getLayoutMainOrgId() {
		return layoutMainOrgId;
	}


	public boolean isDisableLayoutScheme() {
		return disableLayoutScheme;
	}


	public boolean isEnableUserReentrant() {
		return enableUserReentrant;
	}


	public String getArchiveKey() {
		return archiveKey;
	}

	public void setArchiveKey(String archiveKey) {
		this.archiveKey = archiveKey;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public String getPermissionEntityId() {
		return permissionEntityId;
	}

	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}
}
