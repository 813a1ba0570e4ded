// Stand-in for the platform's BillEntityType: plain; only the members this project calls.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;

/** The main entity of a bill: which fields hold the bill number, status, bill type. */
public class BillEntityType extends MainEntityType {

	private static final long serialVersionUID = 1L;

	private String billNo;
	private String billStatus;
	private String billType;
	private String entityTypeId;
	private String defaultPageSetting;

	public BillEntityType() {
	}

	public BillEntityType(String name) {
		super(name);
	}

	/** The name of the bill number field. */
	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	/** The name of the bill status field. */
	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	/** The name of the bill type field. */
	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	/** The entity type id stored on each bill (blank when not stored). */
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	/** JSON map of default layouts (pcbill, mbbill, pclist, mblist -> layout id). */
	public String getDefaultPageSetting() {
		return defaultPageSetting;
	}

	/** The main organisation field, when it is a MainOrgProp. */
	public MainOrgProp getMainOrgProperty() {
		IDataEntityProperty p = getMainOrg() == null ? null : getProperties().get(getMainOrg());
		return p instanceof MainOrgProp ? (MainOrgProp) p : null;
	}
}
