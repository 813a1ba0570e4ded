// Stand-in for the platform's QueryEvent: plain; only the members this project calls.
package kd.bos.report.events;

import kd.bos.entity.report.ReportQueryParam;

/** Asks the report plugins to verify a query; a plugin may cancel it. */
public class QueryEvent {

	private ReportQueryParam queryParam;
	private boolean cancel;

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
