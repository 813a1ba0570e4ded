/*
 * Completes a background large-data export on progress events, acting only while an export is in
 * progress. Progress below 100 is forwarded as is. At completion it downloads the URL stored by
 * the worker thread and reports any stored exception or a success notice. Finally it stops and
 * hides the bar.
 */
package kd.bos.mvc.report.listener;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportException;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.mvc.report.ReportView;

public class LargeDataExportProgressListener extends ReportProgressListenerBase implements ProgresssListener{
	public LargeDataExportProgressListener(ReportView view) {
		this.view = view;
	}
	@Override
	public void onProgress(ProgressEvent evt) {
		if(!isExportProgressing()) {
			return;
		}
		ProgressBar bar = view.getControl("progressbarap");
		int progress = getProgress();
		if (progress >= 100) {
			String downloadUrl = getReportCache().getDownloadUrl(getPageId());
			ReportException exception = getReportCache().getException(getPageId());
			// The download runs before the exception check, so a file and an error message can
			// both reach the user.
			if (StringUtils.isNotBlank(downloadUrl)) {
				view.download(downloadUrl);
			}

			if (exception != null && StringUtils.isNotBlank(exception.getContent())) {
				if (exception.getShowType() == ReportException.ShowType.SHOW_NOTIFICATION_MSG) {
					view.showErrorNotification(String.format(
							ResManager.loadKDString("报表导出异常，请查看日志分析: %s", "LargeDataExportProgressListener_1",
									"bos-form-mvc", new Object[0]),
							exception.getContent()));
				} else {
					view.showMessage(exception.getContent());
				}
				getReportCache().clearExceptionMsg(getPageId());
				view.getPageCache().put("isReportSearching", "false");
			} else if (StringUtils.isNotBlank(downloadUrl)) {
				view.showSuccessNotification(
						ResManager.loadKDString("导出成功。", "LargeDataExportProgressListener_0", "bos-form-mvc", new Object[0]));
			}
			// Set to exactly 100 even if the cached progress is higher.
			evt.setProgress(100);
			bar.stop();
			view.setVisible(false, "progressbarap");
		} else {
			evt.setProgress(progress);
		}
	}

}
