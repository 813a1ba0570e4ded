// Stand-in for the platform's DataMutex: plain; only the members this project calls.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.mutex.impl.IntentLockInfo;
import kd.bos.mutex.impl.MutexLockInfo;

/**
 * In-memory data mutex locks, shared by all instances. A lock is held per entity, mutex group and
 * data object by the user and session of the current RequestContext; a second owner is refused
 * while one holds it. The lock information uses the keys dataObjId, entityKey, groupId, opkey
 * (comma separated), userid, GLOBALSESSION, client, lockedTime and billNo.
 */
public class DataMutex implements Closeable {

	private static final Map<String, Map<String, String>> LOCKS = new HashMap<>();
	private static final Map<String, List<IntentLockInfo>> INTENTS = new HashMap<>();

	private Map<String, String> lockInfo;

	public static DataMutex create() {
		return new DataMutex();
	}

	private static String lockKey(String entityNumber, String groupId, String dataObjId) {
		return entityNumber + "|" + groupId + "|" + dataObjId;
	}

	private static String currentUserId() {
		RequestContext rc = RequestContext.get();
		return rc == null ? null : rc.getUserId();
	}

	/**
	 * Takes the lock for the request's operation. Refused while another user holds the lock of the
	 * same entity, group and object, or, for a strict request, while anyone holds it.
	 */
	public boolean require(MutexLockInfo request) {
		RequestContext rc = RequestContext.get();
		String userId = rc == null ? null : rc.getUserId();
		String key = lockKey(request.getEntityNumber(), request.getGroupId(), request.getDataObjId());
		synchronized (LOCKS) {
			Map<String, String> held = LOCKS.get(key);
			if (held != null) {
				boolean sameUser = Objects.equals(held.get("userid"), userId);
				if (request.isStrict() || !sameUser) {
					lockInfo = new HashMap<>(held);
					return false;
				}
				Set<String> opKeys = new LinkedHashSet<>(Arrays.asList(held.get("opkey").split(",")));
				opKeys.add(request.getOperationKey());
				held.put("opkey", String.join(",", opKeys));
				lockInfo = new HashMap<>(held);
				return true;
			}
			Map<String, String> info = new HashMap<>();
			info.put("dataObjId", request.getDataObjId());
			info.put("entityKey", request.getEntityNumber());
			info.put("groupId", request.getGroupId());
			info.put("opkey", request.getOperationKey());
			info.put("billNo", request.getBillNo());
			info.put("userid", userId);
			info.put("GLOBALSESSION", rc == null ? null : rc.getGlobalSessionId());
			info.put("client", rc == null ? null : rc.getClient());
			info.put("lockedTime", String.valueOf(System.currentTimeMillis()));
			LOCKS.put(key, info);
			lockInfo = new HashMap<>(info);
			return true;
		}
	}

	/** The information of the lock the last require of this instance met or took (null before any). */
	public Map<String, String> getLockInfo() {
		return lockInfo;
	}

	/** The information of the lock held on the object (empty when none is held). */
	public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityNumber) {
		synchronized (LOCKS) {
			Map<String, String> held = LOCKS.get(lockKey(entityNumber, groupId, dataObjId));
			return held == null ? new HashMap<>() : new HashMap<>(held);
		}
	}

	/** Releases the operation's hold on the object (in any group); the lock ends with its last operation. */
	public boolean release(String dataObjId, String entityNumber, String operationKey) {
		synchronized (LOCKS) {
			Iterator<Map<String, String>> it = LOCKS.values().iterator();
			while (it.hasNext()) {
				Map<String, String> held = it.next();
				if (!Objects.equals(held.get("entityKey"), entityNumber) || !Objects.equals(held.get("dataObjId"), dataObjId)) {
					continue;
				}
				Set<String> opKeys = new LinkedHashSet<>(Arrays.asList(held.get("opkey").split(",")));
				if (opKeys.remove(operationKey)) {
					if (opKeys.isEmpty()) {
						it.remove();
					} else {
						held.put("opkey", String.join(",", opKeys));
					}
				}
			}
			return true;
		}
	}

	/** Takes an intent lock for the current user; refused (null) while another user holds one on the object. */
	public IntentLockInfo requireIntent(String dataObjId, String entityNumber, String timestamp, String intentKey) {
		String userId = currentUserId();
		String key = entityNumber + "|" + dataObjId;
		synchronized (INTENTS) {
			List<IntentLockInfo> held = INTENTS.computeIfAbsent(key, k -> new ArrayList<>());
			for (IntentLockInfo info : held) {
				if (!Objects.equals(info.getUserId(), userId)) {
					return null;
				}
			}
			IntentLockInfo info = new IntentLockInfo(dataObjId, entityNumber, timestamp, intentKey, userId);
			held.add(info);
			return info;
		}
	}

	/** Releases the current user's intent locks on the object; true when one was released. */
	public boolean releaseIntent(String entityNumber, String dataObjId) {
		String userId = currentUserId();
		return removeIntents(entityNumber, dataObjId, info -> Objects.equals(info.getUserId(), userId));
	}

	/** Releases the intent lock with this key; true when it was held. */
	public boolean releaseIntent(String entityNumber, String dataObjId, String intentKey) {
		return removeIntents(entityNumber, dataObjId, info -> Objects.equals(info.getIntentKey(), intentKey));
	}

	private static boolean removeIntents(String entityNumber, String dataObjId, Predicate<IntentLockInfo> which) {
		String key = entityNumber + "|" + dataObjId;
		synchronized (INTENTS) {
			List<IntentLockInfo> held = INTENTS.get(key);
			if (held == null) {
				return false;
			}
			boolean removed = held.removeIf(which);
			if (held.isEmpty()) {
				INTENTS.remove(key);
			}
			return removed;
		}
	}

	@Override
	public void close() throws IOException {
		lockInfo = null;
	}
}
