// Stand-in for the platform's ListSelectedRow: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.io.Serializable;

/** A row selected in a list: the bill's primary key, and the entry and sub-entry row it points at. */
public class ListSelectedRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object primaryKeyValue;
	private String entryEntityKey;
	private Object entryPrimaryKeyValue;
	private String subEntryEntityKey;
	private Object subEntryPrimaryKeyValue;
	private String name;
	private String number;
	private String billNo;
	private String billStatus;

	public ListSelectedRow() {
	}

	public ListSelectedRow(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public void setPrimaryKeyValue(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public String getEntryEntityKey() {
		return entryEntityKey;
	}

	public void setEntryEntityKey(String entryEntityKey) {
		this.entryEntityKey = entryEntityKey;
	}

	public Object getEntryPrimaryKeyValue() {
		return entryPrimaryKeyValue;
	}

	public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
		this.entryPrimaryKeyValue = entryPrimaryKeyValue;
	}

	/** True unless the entry key is text. */
	public boolean isEntryPkLongType() {
		return !(entryPrimaryKeyValue instanceof String);
	}

	public String getSubEntryEntityKey() {
		return subEntryEntityKey;
	}

	public void setSubEntryEntityKey(String subEntryEntityKey) {
		this.subEntryEntityKey = subEntryEntityKey;
	}

	public Object getSubEntryPrimaryKeyValue() {
		return subEntryPrimaryKeyValue;
	}

	public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
		this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
	}

	/** True unless the sub-entry key is text. */
	public boolean isSubEntryPkLongType() {
		return !(subEntryPrimaryKeyValue instanceof String);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	/** The primary key as text. */
	@Override
	public String toString() {
		return String.valueOf(primaryKeyValue);
	}
}
