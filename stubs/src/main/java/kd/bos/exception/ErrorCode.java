// Stand-in for the platform's ErrorCode: plain; only the members this project calls.
package kd.bos.exception;

/** An error's code and its message (a format with %s for the details an exception passes). */
public class ErrorCode {

	private final String code;
	private final String message;

	public ErrorCode(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
