// Stand-in for the platform's ReportTaskParam: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What a report list/tree submitted for the report service: query, selection, data plugin, columns. */
public class ReportTaskParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReportQueryParam queryParam;
	private Object selectedObj;
	private Object otherParam;
	private String pluginClassName;
	private String queryDataSource;
	private List<AbstractReportColumn> columns = new ArrayList<>();
	private int batchSize;

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}

	/** The selected tree node, left-list row or object the query is for. */
	public Object getSelectedObj() {
		return selectedObj;
	}

	public void setSelectedObj(Object selectedObj) {
		this.selectedObj = selectedObj;
	}

	/** For a tree: the parent node whose children are queried. */
	public Object getOtherParam() {
		return otherParam;
	}

	public void setOtherParam(Object otherParam) {
		this.otherParam = otherParam;
	}

	/** Class name of the report's data plugin. */
	public String getPluginClassName() {
		return pluginClassName;
	}

	public void setPluginClassName(String pluginClassName) {
		this.pluginClassName = pluginClassName;
	}

	/** The data-source entity the report queries, if any. */
	public String getQueryDataSource() {
		return queryDataSource;
	}

	public void setQueryDataSource(String queryDataSource) {
		this.queryDataSource = queryDataSource;
	}

	public List<AbstractReportColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<AbstractReportColumn> columns) {
		this.columns = columns;
	}

	/** Rows per batch when the result is loaded by batches; 0 loads it at once. */
	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
}
