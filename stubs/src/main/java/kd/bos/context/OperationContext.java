// Stand-in for the platform's OperationContext: plain; only the members this project calls.
package kd.bos.context;

/** The operation the current thread is running (for example the request method "loadData"); set by the host. */
public class OperationContext {

	private static final ThreadLocal<OperationContext> CURRENT = new ThreadLocal<>();

	private String opMethod;

	public static OperationContext get() {
		return CURRENT.get();
	}

	/** Sets (or clears, with null) the operation context of the current thread. */
	public static void set(OperationContext context) {
		if (context == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(context);
		}
	}

	public String getOpMethod() {
		return opMethod;
	}

	public void setOpMethod(String opMethod) {
		this.opMethod = opMethod;
	}
}
