// Stand-in for the platform's PageRowCacheUtils: plain; only the members this project calls.
package kd.bos.list.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rows of the pages lists show (shared, per page id and list control), and the list control the
 * current request works for.
 */
public final class PageRowCacheUtils {
	private static final String DEFAULT_CONTROL_KEY = "billlistap";
	private static final ThreadLocal<String> CONTROL_KEY = new ThreadLocal<>();
	private static final Map<String, Map<String, List<Object>>> PAGE_ROWS = new ConcurrentHashMap<>();

	private PageRowCacheUtils() {
	}

	/** The key of the list control the current request works for ("billlistap" when none was set). */
	public static String getControlKey() {
		String key = CONTROL_KEY.get();
		return key == null ? DEFAULT_CONTROL_KEY : key;
	}

	public static void setControlKey(String controlKey) {
		CONTROL_KEY.set(controlKey);
	}

	/** Keeps the pks of the rows a list control of a page shows. */
	public static void putPageRows(String pageId, String controlKey, List<Object> pks) {
		if (pageId != null && controlKey != null) {
			PAGE_ROWS.computeIfAbsent(pageId, k -> new ConcurrentHashMap<>()).put(controlKey, new ArrayList<>(pks));
		}
	}

	/** The pks of the rows the list control shows; empty when none are kept. */
	public static List<Object> getPageRows(String pageId, String controlKey) {
		Map<String, List<Object>> rows = pageId == null ? null : PAGE_ROWS.get(pageId);
		List<Object> pks = rows == null || controlKey == null ? null : rows.get(controlKey);
		return pks == null ? new ArrayList<>() : new ArrayList<>(pks);
	}

	/** Forgets the rows kept for a page. */
	public static void clearPageRowcache(String pageId) {
		if (pageId != null) {
			PAGE_ROWS.remove(pageId);
		}
	}
}
