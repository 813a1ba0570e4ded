// Stand-in for the platform's ClientMethodResult: plain; only the members this project calls.
package kd.bos.form;

import java.util.Map;

/** The client's answer to a client method call. */
public class ClientMethodResult {
	private final boolean success;
	private final Map<String, Object> result;

	public ClientMethodResult(boolean success, Map<String, Object> result) {
		this.success = success;
		this.result = result;
	}

	public boolean isSuccess() {
		return success;
	}

	public Map<String, Object> getResult() {
		return result;
	}
}
