// Stand-in for the platform's ORMDesignException: plain; only the members this project calls.
package kd.bos.dataentity.exception;

public class ORMDesignException extends OrmException {
	private static final long serialVersionUID = 1L;

	public ORMDesignException(String message) {
		super(message);
	}
}
