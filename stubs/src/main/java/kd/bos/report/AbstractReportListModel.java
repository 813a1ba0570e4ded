// Stand-in for the platform's AbstractReportListModel: plain; only the members this project calls.
package kd.bos.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.form.IFormView;

/**
 * The data model behind a ReportList: the control it serves gives the view, page, control key, data plugin
 * and data source; the query result is read from the report cache (kept here until cleared).
 */
public abstract class AbstractReportListModel {

	private ReportList reportList;
	private ReportTaskResult reportTaskResult;
	private final Map<String, Object> summaryValueMap = new HashMap<>();

	/** Binds the model to its control (done by the control that creates it). */
	public void setReportList(ReportList reportList) {
		this.reportList = reportList;
	}

	/** Starts the query of the control's submitted task. */
	protected abstract void query();

	public abstract DynamicObjectCollection getRowData(int startIndex, int length);

	/** Row number row (1-based), or null when there is no such row or no result yet. */
	public DynamicObject getRowData(int row) {
		if (row < 1 || getReportTaskResult() == null) {
			return null;
		}
		DynamicObjectCollection rows = getRowData(row - 1, 1);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	/** Rows in the current result (loaded rows for a batch result). */
	public int getRowCount() {
		ReportTaskResult result = getReportTaskResult();
		return result == null ? 0 : result.getRowCount();
	}

	public IFormView getView() {
		return reportList.getView();
	}

	public String getPageId() {
		return getView().getPageId();
	}

	public String getCtrlId() {
		return reportList.getKey();
	}

	/** The report's entity type (the view's data type), base of the row type. */
	public MainEntityType getItemType() {
		return (MainEntityType) getView().getModel().getDataEntityType();
	}

	public boolean isAsynQuery() {
		return reportList.isAsynQuery();
	}

	public IReportCache getReportCache() {
		return ReportCacheManager.getInstance().getCache();
	}

	/** The result kept here, else the one the report service left in the cache for this page and control. */
	public ReportTaskResult getReportTaskResult() {
		if (reportTaskResult == null) {
			reportTaskResult = getReportCache().getReportTaskResult(getResultPageId(), getCtrlId());
		}
		return reportTaskResult;
	}

	public void setReportTaskResult(ReportTaskResult reportTaskResult) {
		this.reportTaskResult = reportTaskResult;
	}

	/** Summary values by field key. */
	public Map<String, Object> getSummaryValueMap() {
		return summaryValueMap;
	}

	public String getPluginClassName() {
		return reportList.getPluginClassName();
	}

	public List<String> getReportQueryPlugins() {
		return new ArrayList<>(reportList.getReportQueryPlugins());
	}

	public String getDataSourceId() {
		return reportList.getDataSourceId();
	}

	/** The page id the results are kept under: exports without an on-screen query use a suffixed one. */
	private String getResultPageId() {
		String pageId = getPageId();
		String directExportExcel = getView().getPageCache().get("DirectExportExcel");
		if (directExportExcel != null && !directExportExcel.isEmpty() && !"exportreport".equals(directExportExcel)) {
			return pageId + "_noQueryExport";
		}
		return pageId;
	}
}
