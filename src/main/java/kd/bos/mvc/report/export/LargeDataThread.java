/*
 * Background task that exports the report to Excel and, when the result is non-blank, stores it as
 * the page's download URL. After the export returns, it sets progress to 100, which the export
 * progress listener treats as completion.
 */
package kd.bos.mvc.report.export;

import java.util.concurrent.Callable;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;

public class LargeDataThread implements Callable<Object> {
	private ReportView view;

	public LargeDataThread(ReportView view) {
		this.view = view;
	}

	@Override
	public Object call() throws Exception {
		ReportList list = view.getReportList();
		String content = list.exportExcel();
		if (StringUtils.isNotBlank(content)) {
			view.getReportCache().setDownloadUrl(view.getPageId(), content);
		}
		view.getReportCache().setProgress(view.getPageId(), 100);
		return null;
	}

}
