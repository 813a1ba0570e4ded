// Stand-in for the platform's RW: plain; only the members this project calls.
package kd.bos.db.splittingread;

/** The read/write splitting scope of the current thread. */
public class RW {
	static final ThreadLocal<RWContext> CURRENT = new ThreadLocal<>();

	public boolean hasExist() {
		return CURRENT.get() != null;
	}

	public RWContext create(RWScenes scene, String entityNumber) {
		RWContext ctx = new RWContext();
		CURRENT.set(ctx);
		return ctx;
	}
}
