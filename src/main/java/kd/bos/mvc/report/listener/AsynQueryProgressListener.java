/*
 * Forwards asynchronous query progress to the progress bar on each event. At 100 or more, it shows
 * any stored exception according to its show type, or else any pending query message followed by
 * the data. It then stops and hides the bar and clears the searching flag. Events are ignored
 * while an export is in progress, leaving them to the export listener.
 */
package kd.bos.mvc.report.listener;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportException;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.mvc.report.ReportView;

public class AsynQueryProgressListener extends ReportProgressListenerBase implements ProgresssListener{

	public AsynQueryProgressListener(ReportView view) {
		this.view = view;
	}

	@Override
	public void onProgress(ProgressEvent evt) {
		if (isExportProgressing()) {
			return;
		}
		ProgressBar bar = view.getControl("progressbarap");
		int progress = getProgress();
		if (progress >= 100) {
			evt.setProgress(100);
			ReportException exception =reportCache.getException(getPageId());
			if (exception != null && !StringUtils.isBlank(exception.getContent())) {
				if (exception.getShowType() == ReportException.ShowType.SHOW_NOTIFICATION_MSG) {
					view.showErrorNotification(exception.getContent());
				} else if (exception.getShowType() == ReportException.ShowType.SHOW_ERROR_MESSAGE) {
					view.showErrMessage(exception.getContent(),
							ResManager.loadKDString("报表查询异常:", "AsynQueryProgressListener_0", "bos-form-mvc", new Object[0]));
				} else {
					view.showMessage(exception.getContent());
				}
				// Cleared so later completion events do not show the same error again.
				getReportCache().clearExceptionMsg(getPageId());
			}else {
				showQueryMessage(view);
				view.showData();
			}

			bar.stop();
			view.getPageCache().put("isReportSearching", "false");
			view.setVisible(false, "progressbarap");
		} else {
			evt.setProgress(progress);
		}
	}

	private void showQueryMessage(ReportView view) {
		ReportQueryParam queryParam = reportCache.getReportQueryParam(pageId);
		String message = queryParam.getMessage();
		// The message is removed from the query parameters and saved back before it is shown, so
		// it appears only once per query.
		if (StringUtils.isNotEmpty(message)) {
			queryParam.setMessage(null);
			reportCache.setReportQueryParam(pageId, queryParam);
			view.showMessage(message);
		}
	}

}
