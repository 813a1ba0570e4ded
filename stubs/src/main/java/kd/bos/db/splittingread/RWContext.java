// Stand-in for the platform's RWContext: plain; only the members this project calls.
package kd.bos.db.splittingread;

/** A read/write splitting scope of the current thread; there is one database, so it only marks the scope. */
public class RWContext implements AutoCloseable {

	@Override
	public void close() {
		RW.CURRENT.remove();
	}
}
