// Stand-in for the platform's KDAfterExecuteOperationException: plain; only the members this project calls.
package kd.bos.entity.operate.interaction;

/** Wraps an exception raised after an operation executed, so the caller can rethrow the original. */
public class KDAfterExecuteOperationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final RuntimeException originException;

	public KDAfterExecuteOperationException(RuntimeException originException) {
		super(originException);
		this.originException = originException;
	}

	public RuntimeException getOriginException() {
		return originException;
	}
}
