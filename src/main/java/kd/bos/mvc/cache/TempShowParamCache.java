package kd.bos.mvc.cache;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.FormShowParameter;

/**
 * 表单显示参数临时缓存
 *
 * A show parameter sent to the client ("showFormByClient") is parked here under a new cache id;
 * the client then opens the form with that id, and the host reads the parameter back with
 * {@link #get(String)}. The entry lives a short while only.
 */
public class TempShowParamCache {

	private static final String FORM_PAGECACHE = "form-pagecache";

	/**
	 * Seconds a parked parameter waits for the client.
	 */
	private static final int TIMEOUT = 600;

	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache(FORM_PAGECACHE, new DistributeCacheHAPolicy(true, true));

	private TempShowParamCache() {
	}

	private static String getKey(String cacheId) {
		return CacheKeyUtil.getAcctId() + ".tempshowparam." + cacheId;
	}

	/**
	 * 暂存显示参数
	 * @return 缓存id
	 */
	public static String put(FormShowParameter showParameter) {
		// A random UUID without dashes, 32 hex characters.
		String cacheId = UUID.randomUUID().toString().replace("-", "");
		// A plain key, not a field of a hash, so each parked parameter expires on its own after
		// TIMEOUT seconds.
		cache.put(getKey(cacheId), FormShowParameter.toJsonString(showParameter), TIMEOUT, TimeUnit.SECONDS);
		return cacheId;
	}

	/**
	 * 按缓存id取回显示参数；不存在或已过期时返回null
	 */
	public static FormShowParameter get(String cacheId) {
		if (StringUtils.isBlank(cacheId)) {
			return null;
		}
		// Reading does not remove the entry; the same id can be read again until it expires.
		String value = (String) cache.get(getKey(cacheId));
		if (StringUtils.isBlank(value)) {
			return null;
		}
		return FormShowParameter.fromJsonString(value);
	}
}
