// Stand-in for the platform's PrivacyDataCenterManager: plain; only the members this project calls.
package kd.bos.db.privacy;

import java.util.Iterator;
import java.util.ServiceLoader;

/** The privacy services (first java.util.ServiceLoader provider) and the privacy-center switch (off by default). */
public class PrivacyDataCenterManager {
	private static volatile boolean enable;
	private static volatile IPrivacyEncryptService encryptService;
	private static volatile IPrivacyDataPermissionService permissionService;

	public static boolean isEnable() {
		return enable;
	}

	public static void setEnable(boolean value) {
		enable = value;
	}

	public static IPrivacyEncryptService getEncryptService() {
		if (encryptService == null) {
			encryptService = first(IPrivacyEncryptService.class);
		}
		return encryptService;
	}

	public static IPrivacyDataPermissionService getPermissionService() {
		if (permissionService == null) {
			permissionService = first(IPrivacyDataPermissionService.class);
		}
		return permissionService;
	}

	private static <T> T first(Class<T> type) {
		Iterator<T> it = ServiceLoader.load(type).iterator();
		return it.hasNext() ? it.next() : null;
	}
}
