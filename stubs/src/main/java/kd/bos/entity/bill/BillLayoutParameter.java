// Stand-in for the platform's BillLayoutParameter: plain; only the members this project calls.
package kd.bos.entity.bill;

import java.io.Serializable;

/** Selects a bill layout: by main org and bill type (0 = none). */
public class BillLayoutParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private long orgId;
	private long billTypeId;

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(long billTypeId) {
		this.billTypeId = billTypeId;
	}
}
