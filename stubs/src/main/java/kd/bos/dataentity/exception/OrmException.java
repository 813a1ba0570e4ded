// Stand-in for the platform's OrmException: plain; only the members this project calls.
package kd.bos.dataentity.exception;

public class OrmException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public OrmException(String message) {
		super(message);
	}

	public OrmException(String message, Throwable cause) {
		super(message, cause);
	}
}
