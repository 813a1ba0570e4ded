// Stand-in for the platform's KDException: plain; only the members this project calls.
package kd.bos.exception;

/** A platform error: an ErrorCode and the arguments formatted into its message. */
public class KDException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public KDException(ErrorCode errorCode, Object... args) {
		super(format(errorCode, args));
		this.errorCode = errorCode;
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(format(errorCode, args), cause);
		this.errorCode = errorCode;
	}

	public KDException(ErrorCode errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	static String format(ErrorCode errorCode, Object[] args) {
		if (errorCode == null) {
			return null;
		}
		String message = errorCode.getMessage();
		if (message == null) {
			return errorCode.getCode();
		}
		if (args == null || args.length == 0) {
			return message.replace(": %s", "").replace("%s", "");
		}
		try {
			return String.format(message, args);
		} catch (RuntimeException e) {
			return message;
		}
	}
}
