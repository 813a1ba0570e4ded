/*
 * Base for exporters; it keeps the report view passed through setReportView for subclasses to read
 * in export.
 */
package kd.bos.mvc.report.export;

import kd.bos.mvc.report.ReportView;

public abstract class AbstractReportExport implements IReportExport {
	 protected static final String BOS_FORM_MVC = "bos-form-mvc";
	protected ReportView view;
	@Override
	public void setReportView(ReportView view) {
		this.view = view;
	}

}
