// Stand-in for the platform's ConcurrencyLimiter: plain; only the members this project calls.
package kd.bos.limiter.impl;

/** The concurrency limiter: no scene is configured, so no user is ever locked out. */
public class ConcurrencyLimiter {

	private ConcurrencyLimiter() {
	}

	public static boolean isLockingUser(String sceneCode, String entityId) {
		return false;
	}
}
