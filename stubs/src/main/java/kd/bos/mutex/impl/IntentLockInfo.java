// Stand-in for the platform's IntentLockInfo: plain; only the members this project calls.
package kd.bos.mutex.impl;

/** An intent lock a user holds on a data object. */
public class IntentLockInfo {

	private final String dataObjId;
	private final String entityNumber;
	private final String intentKey;
	private final String userId;

	public IntentLockInfo(String dataObjId, String entityNumber, String timestamp, String intentKey, String userId) {
		this.dataObjId = dataObjId;
		this.entityNumber = entityNumber;
		this.intentKey = intentKey;
		this.userId = userId;
	}

	public String getDataObjId() {
		return dataObjId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getIntentKey() {
		return intentKey;
	}

	public String getUserId() {
		return userId;
	}
}
