/*
 * Supplies progress listeners with the progress value and type that the report cache stores for
 * the view's page. The cache and page id are taken from the view on first use and kept in fields.
 */
package kd.bos.mvc.report.listener;

import kd.bos.entity.report.IReportCache;
import kd.bos.mvc.report.ReportView;

public class ReportProgressListenerBase {
	protected static final String CONTROL_PROGRESSBARAP = "progressbarap";
	protected static final String PROGRESSTYPE_EXPORT = "export";
	protected static final String BOS_FORM_MVC = "bos-form-mvc";

	/**
	 * Not assigned here, so it must be set before any getter below runs.
	 */
	protected ReportView view;

	/** 报表缓存接口 请使用{@link #getReportCache()}获取，不然可能返回空*/
	protected IReportCache reportCache;
	protected String pageId;

	protected int getProgress() {
		return getReportCache().getProgress(getPageId());
	}

	/**
	 * True only when the cached type equals "export"; a null type gives false.
	 */
	protected boolean isExportProgressing() {
		return PROGRESSTYPE_EXPORT.equals(getReportCache().getProgressType(getPageId()));
	}

	/**
	 * 获取报表缓存管理器
	 */
	protected IReportCache getReportCache() {
		// Fetched once from the view, so later getters keep returning this first instance.
		if (reportCache == null) {
			reportCache = view.getReportCache();
		}
		return reportCache;
	}

	protected String getPageId() {
		if (pageId == null) {
			pageId = view.getPageId();
		}
		return pageId;
	}
}
