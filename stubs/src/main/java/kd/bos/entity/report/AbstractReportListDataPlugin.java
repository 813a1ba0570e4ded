// Stand-in for the platform's AbstractReportListDataPlugin: plain; only the members this project calls.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

/** The data plugin of a report list: returns the rows for a query. Named in the report list's metadata. */
public abstract class AbstractReportListDataPlugin {

	/**
	 * @param queryParam the page's query parameter
	 * @param selectedObj the selected tree node, left-list row or object (null for a plain query)
	 */
	public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
