/*
 * Starts a background export for large reports. If row 1 of the report model is null, it shows a
 * tip and stops, treating the report as not yet queried. Otherwise it shows the progress bar and
 * sets it to 0. It marks the page's progress type as export and resets the cached progress and
 * download URL. It then submits a LargeDataThread to a shared pool, whose results
 * LargeDataExportProgressListener reads on later progress events.
 */
package kd.bos.mvc.report.export;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.ProgressBar;
import kd.bos.report.ReportList;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class LargeDataExcelExport extends AbstractReportExport {
	private static final String CONTROL_PROGRESSBARAP = "progressbarap";

	private static final String PROGRESSTYPE_EXPORT = "export";

	private static final int MAX_THREADS = 4;

	/**
	 * Static, so every instance shares one pool sized by MAX_THREADS.
	 */
	private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("LargeDataExcelExport", MAX_THREADS);

	@Override
	public void export() {
		ReportList list = view.getReportList();
		DynamicObject rowData = list.getReportModel().getRowData(1);
		if(rowData==null) {
			view.showTipNotification(
					ResManager.loadKDString("暂无数据，请先进行查询再尝试导出。",
							"LargeDataExcelExport_0", BOS_FORM_MVC, new Object[0]));
			return;
		}
		view.setVisible(true, CONTROL_PROGRESSBARAP);
		ProgressBar bar = view.getControl(CONTROL_PROGRESSBARAP);
		view.getReportCache().setProgressType(view.getPageId(), PROGRESSTYPE_EXPORT);
		view.getReportCache().setProgress(view.getPageId(), 0);
		view.getReportCache().setDownloadUrl(view.getPageId(), "");
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		proxy.setFieldProperty(bar.getKey(), "percent", 0);
		bar.start();
		threadPool.submit(new LargeDataThread(view), RequestContext.get());
	}

}
