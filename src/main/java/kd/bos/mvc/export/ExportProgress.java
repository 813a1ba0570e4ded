package kd.bos.mvc.export;

/**
 * 导出进度反馈
 *
 * Set on a report view by the export that runs it (ReportView.setExportProgress); the view passes
 * each progress report on with the number of records being exported.
 */
public interface ExportProgress {

	/**
	 * @param totalRecords 导出的总记录数
	 * @param percent      进度百分比（0-100）
	 */
	void feedbackProgress(long totalRecords, int percent);
}
