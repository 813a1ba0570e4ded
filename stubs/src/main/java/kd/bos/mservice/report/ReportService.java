// Stand-in for the platform's ReportService: plain; only the members this project calls.
package kd.bos.mservice.report;

import kd.bos.entity.report.ReportBatchQueryParameter;
import kd.bos.entity.report.ReportBatchQueryResult;

/** Runs a report query submitted by a report list or tree of a page. */
public interface ReportService {

	/** Runs the data plugin of the page's control with the page's query parameter; the result goes to the report cache. */
	void doQuery(String pageId, String ctrlId);

	/** One batch of a result loaded by batches. */
	ReportBatchQueryResult doQueryByBatch(ReportBatchQueryParameter parameter);
}
