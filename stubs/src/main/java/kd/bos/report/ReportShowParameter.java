// Stand-in for the platform's ReportShowParameter: plain; only the members this project calls.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

/** How to open a report page, optionally with a query to run. */
public class ReportShowParameter extends FormShowParameter {

	private static final long serialVersionUID = 1L;

	private ReportQueryParam reportQueryParam;
	private boolean isolationOrg;

	public ReportQueryParam getReportQueryParam() {
		return reportQueryParam;
	}

	public void setReportQueryParam(ReportQueryParam reportQueryParam) {
		this.reportQueryParam = reportQueryParam;
	}

	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}
}
