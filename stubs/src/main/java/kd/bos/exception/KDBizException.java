// Stand-in for the platform's KDBizException: plain; only the members this project calls.
package kd.bos.exception;

/** A business error whose message is shown to the user as it is. */
public class KDBizException extends KDException {

	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(new ErrorCode("bos.bizError", message), message, null);
	}

	public KDBizException(ErrorCode errorCode, Object... args) {
		super(errorCode, args);
	}
}
