// Stand-in for the platform's IReportView: plain; only the members this project calls.
package kd.bos.report;

import kd.bos.form.IFormView;

/** The view of a report page. */
public interface IReportView extends IFormView {

	/** Whether the report queries in a background task. */
	boolean isAsynQuery();

	/** Progress (percent) of an export of the report, reported by the exporting list. */
	void setProgress(int percent);
}
