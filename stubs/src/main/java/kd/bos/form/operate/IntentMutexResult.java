// Stand-in for the platform's IntentMutexResult: plain; only the members this project calls.
package kd.bos.form.operate;

/** The outcome of an intent-lock request or release. */
public class IntentMutexResult {
	private boolean success;
	private String intentKey;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getIntentKey() {
		return intentKey;
	}

	public void setIntentKey(String intentKey) {
		this.intentKey = intentKey;
	}
}
