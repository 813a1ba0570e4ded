/*
 * Registers three things in the distributed cache: the pages opened under a root page, each page's
 * parent, and the root pages of a global session. Each registration stores a value from nextOrder.
 * getPageIds and getRootPageIds sort the fields by that value. Entries expire after the page-cache
 * timeout. refeshChildPageCacheExpire rewrites the root's hashes and its children's page caches
 * with a fresh timeout. Removing the root page itself deletes both of its hashes and its entry in
 * the session hash.
 */
package kd.bos.mvc.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;

/**
 * 根页面缓存：登记根页面（主界面）下打开的所有页面，以及会话下的根页面
 *
 * Three hashes of the distributed cache "form-pagecache", all prefixed with the account id:
 * <ul>
 * <li>{@code <acct>.rootpage.<rootPageId>}: field = pageId of every page opened under the root;</li>
 * <li>{@code <acct>.rootpage.pid.<rootPageId>}: field = pageId, value = its parent pageId;</li>
 * <li>{@code <acct>.rootpage.session.<globalSessionId>}: field = rootPageId of the session.</li>
 * </ul>
 * The values keep the order of registration, so the lists come back in the order the pages opened.
 */
public class RootPageCache {

	private static final String FORM_PAGECACHE = "form-pagecache";

	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache(FORM_PAGECACHE, new DistributeCacheHAPolicy(true, true));

	/**
	 * The last order value handed out in this JVM. It is read and written only inside synchronized
	 * nextOrder.
	 */
	private static long sequence = 0;

	private RootPageCache() {
	}

	private static String getPagesRegion(String rootPageId) {
		return CacheKeyUtil.getAcctId() + ".rootpage." + rootPageId;
	}

	private static String getParentsRegion(String rootPageId) {
		return CacheKeyUtil.getAcctId() + ".rootpage.pid." + rootPageId;
	}

	private static String getSessionRegion(String globalSessionId) {
		return CacheKeyUtil.getAcctId() + ".rootpage.session." + globalSessionId;
	}

	private static synchronized String nextOrder() {
		long now = System.currentTimeMillis();
		// Values rise strictly even within one millisecond. For example, at clock 5 the first call
		// gives 5000 and a second call gives 5001; at clock 6 the next call gives 6000. Across
		// JVMs the order rests only on each host's clock.
		sequence = Math.max(sequence + 1, now * 1000);
		return String.valueOf(sequence);
	}

	private static int getTimeout() {
		return CacheKeyUtil.getPageCacheKeyTimeout();
	}

	/**
	 * 登记根页面下的页面，同时把根页面登记到当前会话下
	 */
	public static void addPageId(String rootPageId, String pageId) {
		if (StringUtils.isBlank(rootPageId) || StringUtils.isBlank(pageId)) {
			return;
		}
		String region = getPagesRegion(rootPageId);
		// An existing field is not overwritten, so a page registered twice keeps its first
		// position in the order.
		if (cache.get(region, pageId) == null) {
			cache.put(region, pageId, nextOrder(), getTimeout(), TimeUnit.SECONDS);
		}
		// The root is recorded under a session only when the request context carries a global
		// session id.
		String sessionId = getGlobalSessionId();
		if (StringUtils.isNotBlank(sessionId)) {
			String sessionRegion = getSessionRegion(sessionId);
			// As with pages, a root page registered again keeps its first order value.
			if (cache.get(sessionRegion, rootPageId) == null) {
				cache.put(sessionRegion, rootPageId, nextOrder(), getTimeout(), TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * 登记页面的父页面；没有父页面的页面（根页面）记为空串
	 */
	public static void addPageIdWithPid(String rootPageId, String parentPageId, String pageId) {
		if (StringUtils.isBlank(rootPageId) || StringUtils.isBlank(pageId)) {
			return;
		}
		cache.put(getParentsRegion(rootPageId), pageId, parentPageId == null ? "" : parentPageId, getTimeout(),
				TimeUnit.SECONDS);
	}

	/**
	 * 根页面下登记的页面，按打开顺序；未登记时为空列表
	 */
	public static List<String> getPageIds(String rootPageId) {
		if (StringUtils.isBlank(rootPageId)) {
			return new ArrayList<>(0);
		}
		return sortByOrder(cache.getAll(getPagesRegion(rootPageId)));
	}

	/**
	 * 根页面下页面与父页面的对应关系（pageId -> parentPageId）；未登记时为空
	 */
	public static Map<String, String> getPageIdsWithPid(String rootPageId) {
		Map<String, String> result = new HashMap<>();
		if (StringUtils.isBlank(rootPageId)) {
			return result;
		}
		// Parents are returned unsorted, copied into a new HashMap.
		Map<String, String> values = cache.getAll(getParentsRegion(rootPageId));
		if (values != null) {
			result.putAll(values);
		}
		return result;
	}

	/**
	 * 会话下登记的根页面，按打开顺序；未登记时为空列表
	 */
	public static List<String> getRootPageIds(String globalSessionId) {
		if (StringUtils.isBlank(globalSessionId)) {
			return new ArrayList<>(0);
		}
		return sortByOrder(cache.getAll(getSessionRegion(globalSessionId)));
	}

	/**
	 * 刷新根页面下所有子页面的页面缓存过期时间
	 */
	public static void refeshChildPageCacheExpire(String rootPageId) {
		if (StringUtils.isBlank(rootPageId)) {
			return;
		}
		int timeout = getTimeout();
		// The root's own page cache is skipped; only pages opened under it get the fresh timeout.
		for (String pageId : getPageIds(rootPageId)) {
			if (!rootPageId.equals(pageId)) {
				// Each child gets a new PageCache for its id, whose expireAfter rewrites both its
				// normal and big-object regions. A timeout of zero or less makes expireAfter do
				// nothing.
				new PageCache(pageId).expireAfter(timeout);
			}
		}
		String[] regions = new String[] { getPagesRegion(rootPageId), getParentsRegion(rootPageId) };
		for (String region : regions) {
			Map<String, String> values = cache.getAll(region);
			if (values != null && !values.isEmpty()) {
				// Putting the whole hash back with the timeout resets its expiry. The session hash
				// is not refreshed here.
				cache.put(region, new HashMap<>(values), timeout);
			}
		}
	}

	/**
	 * 注销根页面下的一个页面；注销根页面自身时，根页面下的登记全部清除，并从会话中移除
	 */
	public static void removePageId(String rootPageId, String pageId) {
		if (StringUtils.isBlank(rootPageId) || StringUtils.isBlank(pageId)) {
			return;
		}
		if (rootPageId.equals(pageId)) {
			cache.remove(getPagesRegion(rootPageId));
			cache.remove(getParentsRegion(rootPageId));
			String sessionId = getGlobalSessionId();
			if (StringUtils.isNotBlank(sessionId)) {
				// The session entry is looked up through the current request's session id, so
				// removal from another session's context leaves that entry in place.
				cache.remove(getSessionRegion(sessionId), rootPageId);
			}
		} else {
			// Removing a child deletes only its fields; the root's hashes stay.
			cache.remove(getPagesRegion(rootPageId), pageId);
			cache.remove(getParentsRegion(rootPageId), pageId);
		}
	}

	private static List<String> sortByOrder(Map<String, String> values) {
		List<String> result = new ArrayList<>();
		if (values == null || values.isEmpty()) {
			return result;
		}
		List<Map.Entry<String, String>> entries = new ArrayList<>(values.entrySet());
		// An order value that is not a number sorts after all valid ones.
		entries.sort((a, b) -> Long.compare(parseOrder(a.getValue()), parseOrder(b.getValue())));
		for (Map.Entry<String, String> entry : entries) {
			result.add(entry.getKey());
		}
		return result;
	}

	private static long parseOrder(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}

	private static String getGlobalSessionId() {
		RequestContext context = RequestContext.get();
		return context == null ? null : context.getGlobalSessionId();
	}
}
