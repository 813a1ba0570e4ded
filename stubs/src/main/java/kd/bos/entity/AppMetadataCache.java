// Stand-in for the platform's AppMetadataCache: plain; only the members this project calls.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Applications as registered by the host, found by number or by id. */
public class AppMetadataCache {

	private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

	private AppMetadataCache() {
	}

	public static void register(AppInfo appInfo) {
		if (appInfo.getNumber() != null) {
			APPS.put(appInfo.getNumber(), appInfo);
		}
		if (appInfo.getId() != null) {
			APPS.put(appInfo.getId(), appInfo);
		}
	}

	/** The application with the number (or id); null when none is registered. */
	public static AppInfo getAppInfo(String appNumberOrId) {
		return appNumberOrId == null ? null : APPS.get(appNumberOrId);
	}
}
