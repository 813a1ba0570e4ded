package kd.bos.mvc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;

/**
 * 监听主界面定时刷新（timerElapsed）的页面
 *
 * Pages opened with isListentimerElapsed are registered under their root page; when the root page's
 * timer fires, FormController.timerElapsed passes the event on to each of them. Kept in the
 * distributed cache "form-pagecache", hash {@code <acct>.timerelapsed.<rootPageId>}, field = pageId.
 */
public class ListenTimerElapsedCache {

	private static final String FORM_PAGECACHE = "form-pagecache";

	/**
	 * Same cache name as PageCache and RootPageCache; the ".timerelapsed." part keeps these hashes
	 * apart from theirs.
	 */
	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache(FORM_PAGECACHE, new DistributeCacheHAPolicy(true, true));

	private ListenTimerElapsedCache() {
	}

	private static String getRegion(String rootPageId) {
		return CacheKeyUtil.getAcctId() + ".timerelapsed." + rootPageId;
	}

	/**
	 * 登记监听根页面定时刷新的页面
	 */
	public static void addTimerElapsedListener(String rootPageId, String pageId) {
		if (StringUtils.isBlank(rootPageId) || StringUtils.isBlank(pageId)) {
			return;
		}
		// Only the field name, the page id, is read back; the timestamp value is not used here. It
		// is written with the page-cache key timeout, in seconds.
		cache.put(getRegion(rootPageId), pageId, String.valueOf(System.currentTimeMillis()),
				CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);
	}

	/**
	 * 监听根页面定时刷新的页面；没有时返回空列表
	 */
	public static List<String> getTimerElapsedListeners(String rootPageId) {
		List<String> pageIds = new ArrayList<>();
		if (StringUtils.isBlank(rootPageId)) {
			return pageIds;
		}
		// Page ids come back in the map's order, not in the order they registered.
		Map<String, String> values = cache.getAll(getRegion(rootPageId));
		if (values != null) {
			pageIds.addAll(values.keySet());
		}
		return pageIds;
	}

	/**
	 * 注销监听；注销根页面自身时，根页面下的监听全部清除
	 */
	public static void removeTimerElapsedListener(String rootPageId, String pageId) {
		if (StringUtils.isBlank(rootPageId) || StringUtils.isBlank(pageId)) {
			return;
		}
		// Removing the root drops the whole hash, so every listener under it goes too.
		if (rootPageId.equals(pageId)) {
			cache.remove(getRegion(rootPageId));
		} else {
			cache.remove(getRegion(rootPageId), pageId);
		}
	}
}
