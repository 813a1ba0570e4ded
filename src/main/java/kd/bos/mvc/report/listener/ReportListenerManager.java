/*
 * Attaches the report view's control listeners, each only when its mode or control is present.
 * These cover progress for async query and large export, tree node clicks, left-list row clicks,
 * package data and custom filter searches. Last, it hands the common filter container to
 * ReportFilterContainerListener.
 */
package kd.bos.mvc.report.listener;

import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;
import kd.bos.report.events.SearchEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.filter.SearchListener;

/**
 * 报表监听器管理类
 */
public class ReportListenerManager {
	private static final String CONTROL_PROGRESSBARAP = "progressbarap";

	private ReportView view;

	public ReportListenerManager(ReportView view) {
		this.view = view;
	}

	/**
	 * 添加控件监听器
	 */
	public void addReportListener() {
		// 异步查询进度条监听
		if (view.isAsynQuery()) {
			// Both progress listeners go onto the same "progressbarap" control when both modes are
			// on. The control is used without a null check.
			ProgressBar bar = view.getControl(CONTROL_PROGRESSBARAP);
			bar.addProgressListener(new AsynQueryProgressListener(view));
		}

		// 超大数据量导出进度条监听
		if (view.isLargeData()) {
			ProgressBar bar = view.getControl(CONTROL_PROGRESSBARAP);
			bar.addProgressListener(new LargeDataExportProgressListener(view));
		}

		// 添加树监听事件
		final ReportTree reportTree = view.getReportTree();
		if (reportTree != null) {
			// The view itself handles the clicks.
			reportTree.addTreeNodeClickListener(view);
		}
		// 添加列表行监听事件
		final ReportList leftList = view.getLeftList();
		if (leftList != null) {
			leftList.addRowClickListener(view);
		}
		// 报表打包数据监听
		ReportList reportList = view.getReportList();
		if (reportList != null) {
			reportList.addPackageDataListener(view.getReportViewPluginProxy()::firePackageData);
		}
		//自定义报表过滤插件的监听
		final ReportFilter custCont = view.getCustomFilterContainer();
		if (custCont != null) {
			custCont.addSearchListener(new SearchListener() {
				public void search(SearchEvent evt) {
					// The custom filter's param replaces the view's whole query param before the
					// query runs.
					view.setQueryParam(evt.getRepotParam());
					view.fireQuery();
				}
			});
		}

		//添加报表基于filterContainer的监听
		new ReportFilterContainerListener(view).addFilterContainerListener();
	}
}
