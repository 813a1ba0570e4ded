// Stand-in for the platform's MutexHelper: plain; only the members this project calls.
package kd.bos.form.operate;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;

/**
 * Data locks (network control) of views. The lock work of a page goes through the page's own
 * IFormMutexService service; the mutex group of an entity operation is read from a registry the host fills.
 */
public class MutexHelper {

	private static final Map<String, String> MUTEX_GROUPS = new ConcurrentHashMap<>();

	private MutexHelper() {
	}

	/** Host-facing: puts an entity operation into a mutex group (an operation not put in one is in "default"). */
	public static void registerMutexGroup(String entityKey, String operationKey, String groupId) {
		MUTEX_GROUPS.put(groupKey(entityKey, operationKey), groupId);
	}

	private static String groupKey(String entityKey, String operationKey) {
		return entityKey + "#" + operationKey;
	}

	/** The mutex group of the entity operation: the registered one, else "default"; null without entity or operation. */
	public static String getMutexGroupId(String entityKey, String operationKey) {
		if (entityKey == null || operationKey == null) {
			return null;
		}
		return MUTEX_GROUPS.getOrDefault(groupKey(entityKey, operationKey), "default");
	}

	/** Intent locks are on when the system property "isOpenIntentLocks" is true. */
	public static boolean isOpenIntentLocks() {
		return Boolean.parseBoolean(System.getProperty("isOpenIntentLocks"));
	}

	/** Requests the lock; on failure the reason is appended to errMsg. */
	public static boolean require(IFormView view, MutexLockInfo lockInfo, StringBuilder errMsg) {
		try (DataMutex dataMutex = DataMutex.create()) {
			boolean ok = dataMutex.require(lockInfo);
			if (!ok && errMsg != null) {
				errMsg.append("The data is locked by another user.");
			}
			return ok;
		} catch (IOException e) {
			if (errMsg != null) {
				errMsg.append(e.getMessage());
			}
			return false;
		}
	}

	/** Registers the lock of the page for automatic release. */
	public static void register(IFormView view, String dataObjId, String entityKey, String operationKey) {
		AutoReleaseLock.create().register(entityKey, dataObjId, getMutexGroupId(entityKey, operationKey));
	}

	/** Releases the lock the page holds (through the page's mutex service). */
	public static void release(IFormView view) {
		IFormMutexService service = view == null ? null : view.getService(IFormMutexService.class);
		if (service != null) {
			service.releaseMutex();
		}
	}

	/** Requests the user's intent lock on a record; returns its key, or null (the reason is appended to errMsg). */
	public static String requireIntent(IFormView view, String entityKey, String pkId, StringBuilder errMsg) {
		IFormMutexService service = view == null ? null : view.getService(IFormMutexService.class);
		IntentMutexResult result = service == null ? null : service.requireIntent(entityKey, pkId);
		if (result == null || !result.isSuccess()) {
			if (errMsg != null) {
				errMsg.append("The intent lock could not be obtained.");
			}
			return null;
		}
		return result.getIntentKey();
	}

	/** Releases the user's intent lock of the key (through the page's mutex service). */
	public static void releaseIntent(IFormView view, String intentKey, String pkId) {
		IFormMutexService service = view == null ? null : view.getService(IFormMutexService.class);
		if (service != null) {
			service.releaseIntent(intentKey);
		}
	}

	/**
	 * Whether every field of the layout is locked in the status, so that no data lock is needed. The
	 * stand-in keeps no per-status lock settings of fields, so not all fields count as locked.
	 */
	public static boolean allFieldWithRequiredLock(IClientViewProxy proxy, List<Control> items,
			BillOperationStatus status, Object entityType) {
		return false;
	}
}
