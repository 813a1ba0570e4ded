// Stand-in for the platform's MutexLockInfo: plain; only the members this project calls.
package kd.bos.mutex.impl;

/** A request for a data mutex lock: which object of which entity, for which operation and group. */
public class MutexLockInfo {

	private final String dataObjId;
	private final String billNo;
	private final String entityNumber;
	private final String operationKey;
	private boolean strict;
	private String groupId;

	public MutexLockInfo(String dataObjId, String billNo, String lockName, String entityNumber, String operationKey,
			boolean strict, String groupId) {
		this.dataObjId = dataObjId;
		this.billNo = billNo;
		this.entityNumber = entityNumber;
		this.operationKey = operationKey;
		this.strict = strict;
		this.groupId = groupId;
	}

	public String getDataObjId() {
		return dataObjId;
	}

	public String getBillNo() {
		return billNo;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getOperationKey() {
		return operationKey;
	}

	/** A strict lock is refused while anyone holds it; otherwise the holding user may take it again. */
	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
