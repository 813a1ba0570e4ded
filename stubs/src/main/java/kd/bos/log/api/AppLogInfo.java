// Stand-in for the platform's AppLogInfo: plain; only the members this project calls.
package kd.bos.log.api;

import java.util.Date;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/** One application (operation) log entry. */
public class AppLogInfo {

	private Long userID;
	private Long orgID;
	private String bizAppID;
	private String bizObjID;
	private Date opTime;
	private String clientType;
	private String clientIP;
	private String opKey;
	private String opName;
	private String opDescription;

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public void setOrgID(Long orgID) {
		this.orgID = orgID;
	}

	public void setBizAppID(String bizAppID) {
		this.bizAppID = bizAppID;
	}

	public void setBizObjID(String bizObjID) {
		this.bizObjID = bizObjID;
	}

	public void setOpTime(Date opTime) {
		this.opTime = opTime;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public void setOpName(String opKey, MultiLangEnumBridge opName) {
		this.opKey = opKey;
		this.opName = opName == null ? null : opName.toString();
	}

	public void setOpDescription(String opDescription) {
		this.opDescription = opDescription;
	}

	@Override
	public String toString() {
		return "user=" + userID + ", org=" + orgID + ", app=" + bizAppID + ", entity=" + bizObjID + ", time=" + opTime
				+ ", client=" + clientType + "@" + clientIP + ", op=" + opKey + "(" + opName + "), " + opDescription;
	}
}
