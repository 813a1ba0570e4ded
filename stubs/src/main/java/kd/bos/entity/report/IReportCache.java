// Stand-in for the platform's IReportCache: plain; only the members this project calls.
package kd.bos.entity.report;

/** The report state shared between the page and the report service, per page (and control). */
public interface IReportCache {

	int getProgress(String pageId);

	void setProgress(String pageId, int progress);

	/** "query" or "export": which task the page's progress bar follows. */
	String getProgressType(String pageId);

	void setProgressType(String pageId, String progressType);

	String getDownloadUrl(String pageId);

	void setDownloadUrl(String pageId, String url);

	ReportQueryParam getReportQueryParam(String pageId);

	void setReportQueryParam(String pageId, ReportQueryParam queryParam);

	ReportTaskParam getReportTaskParam(String pageId, String ctrlId);

	void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam taskParam);

	ReportResultLimit getReportResultLimit(String pageId, String ctrlId);

	void setReportResultLimit(String pageId, String ctrlId, ReportResultLimit limit);

	ReportTaskResult getReportTaskResult(String pageId, String ctrlId);

	void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result);

	ReportException getException(String pageId);

	void setException(String pageId, ReportException exception);

	/** The content of the page's recorded exception, or null. */
	String getExcptionMsg(String pageId);

	void clearExceptionMsg(String pageId);

	boolean isLargeData(String pageId);

	void setLargeData(String pageId, boolean largeData);

	ReportTreeResult getReportTreeModel(String pageId);

	void setReportTreeModel(String pageId, ReportTreeResult treeModel);

	/** The extra query parameter of a submitted task (for a tree, the parent node). */
	Object getOtherQueryParam(ReportTaskParam param, String pageId);
}
