// Stand-in for the platform's CacheFactory: plain; only the members this project calls.
package kd.bos.cache;

public class CacheFactory {

	private static final CacheFactory COMMON = new CacheFactory();

	private final TempFileCache tempFileCache = new TempFileCache();

	public static CacheFactory getCommonCacheFactory() {
		return COMMON;
	}

	/** A cache over the in-memory store shared by every instance with the same name. */
	public DistributeSessionlessCache getDistributeSessionlessCache(String name, DistributeCacheHAPolicy policy) {
		return new DistributeSessionlessCache(name);
	}

	public TempFileCache getTempFileCache() {
		return tempFileCache;
	}
}
