// Stand-in for the platform's CacheKeyUtil: plain; only the members this project calls.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {

	private CacheKeyUtil() {
	}

	/** The current account id, from the request context. */
	public static String getAcctId() {
		return RequestContext.get().getAccountId();
	}

	/** Page cache lifetime in seconds: system property "pagecache.timeout", else 3600. */
	public static int getPageCacheKeyTimeout() {
		return Integer.getInteger("pagecache.timeout", 3600);
	}
}
