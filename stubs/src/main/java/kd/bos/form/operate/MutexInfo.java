// Stand-in for the platform's MutexInfo: plain; only the members this project calls.
package kd.bos.form.operate;

/** Who holds (or asked for) a data lock. */
public class MutexInfo {
	private String groupId;
	private String entityNumber;
	private String dataObjId;
	private String operationKey;
	private String sessionId;
	private String client;
	private long userId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getDataObjId() {
		return dataObjId;
	}

	public void setDataObjId(String dataObjId) {
		this.dataObjId = dataObjId;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
