// Stand-in for the platform's AutoReleaseLock: plain; only the members this project calls.
package kd.bos.mutex;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Locks registered for automatic release when their page or session ends. */
public class AutoReleaseLock {

	private static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();

	public static AutoReleaseLock create() {
		return new AutoReleaseLock();
	}

	public void register(String dataObjId, String entityNumber, String operationKey) {
		REGISTERED.add(entityNumber + "|" + dataObjId + "|" + operationKey);
	}

	public void unRegister(String dataObjId, String entityNumber, String operationKey) {
		REGISTERED.remove(entityNumber + "|" + dataObjId + "|" + operationKey);
	}
}
