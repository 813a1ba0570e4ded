// Stand-in for the platform's ReportResultLimit: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;

/** The most rows a report result may hand out; 0 or less means no limit. */
public class ReportResultLimit implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int limitCount;

	public ReportResultLimit(int limitCount) {
		this.limitCount = limitCount;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public boolean isExceedLimitCount(int count) {
		return limitCount > 0 && count > limitCount;
	}
}
