// Stand-in for the platform's ReportSysPublicParameter: plain; only the members this project calls.
package kd.bos.entity.report;

/** The system's report row limits, in units of ten thousand rows; 0 (nothing set) means none. */
public class ReportSysPublicParameter {

	private static volatile int maxQueryLimit;
	private static volatile int maxExportLimit;

	private ReportSysPublicParameter() {
	}

	/** Set by the host (the system parameter store). */
	public static void setLimits(int maxQueryLimit, int maxExportLimit) {
		ReportSysPublicParameter.maxQueryLimit = maxQueryLimit;
		ReportSysPublicParameter.maxExportLimit = maxExportLimit;
	}

	public static int getMaxQueryLimit() {
		return maxQueryLimit;
	}

	public static int getMaxExportLimit() {
		return maxExportLimit;
	}
}
