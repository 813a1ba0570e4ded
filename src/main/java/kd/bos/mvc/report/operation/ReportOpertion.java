/*
 * Shared base that holds the report view. Subclasses read view inside invokeOperation, so
 * setReportView must be called first.
 */
package kd.bos.mvc.report.operation;

import kd.bos.mvc.report.ReportView;

public abstract class ReportOpertion implements IReportOperation {

	protected ReportView view;

	@Override
	public void setReportView(ReportView view) {
		this.view = view;
	}
}
