// Stand-in for the platform's ThreadReadWriteContext: plain; only the members this project calls.
package kd.bos.db.splittingread;

/** Forces the current thread's reads to the write database while open; there is one database. */
public class ThreadReadWriteContext implements AutoCloseable {

	@Override
	public void close() {
	}
}
