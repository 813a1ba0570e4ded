// Stand-in for the platform's ReportCacheManager: plain; only the members this project calls.
package kd.bos.entity.report;

/** Gives the shared report cache. */
public class ReportCacheManager {

	private static final ReportCacheManager INSTANCE = new ReportCacheManager();

	private final IReportCache cache = new MemoryReportCache();

	private ReportCacheManager() {
	}

	public static ReportCacheManager getInstance() {
		return INSTANCE;
	}

	public IReportCache getCache() {
		return cache;
	}
}
