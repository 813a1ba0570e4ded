// Stand-in for the platform's DBDateUtil: plain; only the members this project calls.
package kd.bos.utils;

public class DBDateUtil {

	private DBDateUtil() {
	}

	/** The database server's current time in milliseconds (the in-memory database runs in this JVM). */
	public static long getTimeMillis() {
		return System.currentTimeMillis();
	}
}
