// Stand-in for the platform's ReportForm: plain; only the members this project calls.
package kd.bos.report;

import kd.bos.form.container.FormRoot;

/** The root control of a report page. */
public class ReportForm extends FormRoot {

	private boolean asynQuery;

	/** Whether the report queries in a background task. */
	public boolean isAsynQuery() {
		return asynQuery;
	}

	public void setAsynQuery(boolean asynQuery) {
		this.asynQuery = asynQuery;
	}
}
