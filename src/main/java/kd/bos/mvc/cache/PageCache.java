package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.IPageCache;

/**
 * 页面缓存：一个页面（pageId）的字符串键值存储
 *
 * The values live in the distributed cache "form-pagecache", region
 * {@code <accountId>.pagecache.<pageId>}, one field per key. FormConfigFactory reads that layout
 * directly when it revokes the rights of open pages, so it must not change.
 *
 * Every instance created for the same pageId therefore sees the same data. A put is written at
 * once, unless commits are suspended: then the changed keys are kept in this instance (and read
 * back by its get) until resumeCommit or saveChanges writes them, changed keys only.
 */
public class PageCache implements IPageCache {

	private static final String FORM_PAGECACHE = "form-pagecache";

	private static final String REGION_PAGECACHE = ".pagecache.";

	private static final String REGION_BIGOBJECT = ".pagecache.bigobject.";

	/**
	 * Same cache name as RootPageCache, ListenTimerElapsedCache and TempShowParamCache; the
	 * ".pagecache." region part keeps these keys apart.
	 */
	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache(FORM_PAGECACHE, new DistributeCacheHAPolicy(true, true));

	private final String pageId;

	/**
	 * Keys changed while commits are suspended; a null value marks a removed key.
	 */
	private final Map<String, String> changes = new LinkedHashMap<>();

	private boolean suspended = false;

	/**
	 * Timeout in seconds of the values written by this instance; 0 until first needed.
	 */
	private int timeout = 0;

	public PageCache(String pageId) {
		this.pageId = pageId;
	}

	public String getPageId() {
		return pageId;
	}

	private String getRegion() {
		return CacheKeyUtil.getAcctId() + REGION_PAGECACHE + pageId;
	}

	private String getBigObjectRegion() {
		return CacheKeyUtil.getAcctId() + REGION_BIGOBJECT + pageId;
	}

	private int getTimeout() {
		// 0 means not yet read; after expireAfter the given seconds are kept for later writes.
		if (timeout <= 0) {
			timeout = CacheKeyUtil.getPageCacheKeyTimeout();
		}
		return timeout;
	}

	@Override
	public synchronized String get(String key) {
		if (key == null) {
			return null;
		}
		// containsKey rather than a null check, so a key removed while suspended reads as null
		// instead of its distributed value.
		if (changes.containsKey(key)) {
			return changes.get(key);
		}
		return (String) cache.get(getRegion(), key);
	}

	@Override
	public synchronized void put(String key, String value) {
		if (key == null) {
			return;
		}
		if (suspended) {
			changes.put(key, value);
		} else {
			write(key, value);
		}
	}

	@Override
	public synchronized void put(Map<String, String> values) {
		if (values == null) {
			return;
		}
		for (Map.Entry<String, String> entry : values.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public synchronized void remove(String key) {
		// While suspended the removal is held as a null change; otherwise the key is removed from
		// the distributed cache at once.
		put(key, null);
	}

	/**
	 * 写入挂起期间修改过的键；只写修改过的键，其它实例写入的值不会被覆盖
	 */
	@Override
	public synchronized void saveChanges() {
		if (changes.isEmpty()) {
			return;
		}
		// The copy keeps insertion order, so keys are written in the order first changed; a key
		// changed twice keeps its first place and its latest value.
		Map<String, String> pending = new LinkedHashMap<>(changes);
		changes.clear();
		for (Map.Entry<String, String> entry : pending.entrySet()) {
			write(entry.getKey(), entry.getValue());
		}
	}

	private void write(String key, String value) {
		if (value == null) {
			cache.remove(getRegion(), key);
		} else {
			cache.put(getRegion(), key, value, getTimeout(), TimeUnit.SECONDS);
		}
	}

	/**
	 * 挂起提交：之后的修改暂存在本实例，直到 resumeCommit 或 saveChanges
	 */
	@Override
	public synchronized void suspendCommit() {
		suspended = true;
	}

	/**
	 * 恢复提交，并写入挂起期间的修改
	 */
	@Override
	public synchronized void resumeCommit() {
		suspended = false;
		saveChanges();
	}

	/**
	 * 设置页面缓存的过期时间（秒），已有的值按新的过期时间重新写入
	 */
	@Override
	public synchronized void expireAfter(int seconds) {
		// Zero or negative seconds leave the timeout and all values untouched.
		if (seconds <= 0) {
			return;
		}
		timeout = seconds;
		// Only values already written are re-put with the new timeout; pending changes get it when
		// they are saved.
		Map<String, String> values = cache.getAll(getRegion());
		if (values != null && !values.isEmpty()) {
			cache.put(getRegion(), new HashMap<>(values), seconds);
		}
		Map<String, String> bigObjects = cache.getAll(getBigObjectRegion());
		if (bigObjects != null && !bigObjects.isEmpty()) {
			cache.put(getBigObjectRegion(), new HashMap<>(bigObjects), seconds);
		}
	}

	/**
	 * 大对象单独存放，不随页面缓存的普通键一起读取；写入不受挂起提交影响
	 */
	@Override
	public synchronized void putBigObject(String key, String value) {
		if (key == null) {
			return;
		}
		// A null value removes the big object, as put does for ordinary keys.
		if (value == null) {
			removeBigObject(key);
		} else {
			cache.put(getBigObjectRegion(), key, value, getTimeout(), TimeUnit.SECONDS);
		}
	}

	@Override
	public synchronized String getBigObject(String key) {
		if (key == null) {
			return null;
		}
		return (String) cache.get(getBigObjectRegion(), key);
	}

	@Override
	public synchronized void removeBigObject(String key) {
		if (key == null) {
			return;
		}
		cache.remove(getBigObjectRegion(), key);
	}

	/**
	 * 释放页面缓存：删除该页面的全部键和大对象，未提交的修改一并丢弃
	 */
	public synchronized void release() {
		// Pending changes are dropped and commits resume, so a later put is written at once.
		changes.clear();
		suspended = false;
		cache.remove(getRegion());
		cache.remove(getBigObjectRegion());
	}
}
