/*
 * Contract for report exporters; export reads the view given through setReportView, so that call
 * comes first.
 */
package kd.bos.mvc.report.export;

import kd.bos.mvc.report.ReportView;

public interface IReportExport {

	void export();

	void setReportView(ReportView view);

}
