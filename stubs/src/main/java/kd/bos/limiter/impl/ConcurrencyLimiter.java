// Stand-in for the platform's ConcurrencyLimiter: plain; only the members this project calls.
package kd.bos.limiter.impl;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

/** The concurrency limiter: the current user is locked out of a scene's entity while a task of theirs holds it. */
public class ConcurrencyLimiter {

	private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

	private ConcurrencyLimiter() {
	}

	/** Host-facing: a task of the user holds (or has released) the scene's lock for the entity. */
	public static void setHeld(String userId, String sceneCode, String entityId, boolean held) {
		if (held) {
			HELD.add(userId + "|" + sceneCode + "|" + entityId);
		} else {
			HELD.remove(userId + "|" + sceneCode + "|" + entityId);
		}
	}

	public static boolean isLockingUser(String sceneCode, String entityId) {
		RequestContext context = RequestContext.get();
		return context != null && HELD.contains(context.getUserId() + "|" + sceneCode + "|" + entityId);
	}
}
