// Stand-in for the platform's MutexResult: plain; only the members this project calls.
package kd.bos.form.operate;

/** The outcome of a lock request or release. */
public class MutexResult {
	private boolean success;
	private String errMsg;
	private MutexInfo lockInfo;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public MutexInfo getLockInfo() {
		return lockInfo;
	}

	public void setLockInfo(MutexInfo lockInfo) {
		this.lockInfo = lockInfo;
	}
}
