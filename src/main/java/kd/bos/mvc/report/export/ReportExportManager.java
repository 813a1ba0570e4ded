/*
 * Chooses large-data export when the view reports large data and common Excel otherwise. It gets
 * the exporter from the factory, binds the view, then runs it.
 */
package kd.bos.mvc.report.export;

import kd.bos.mvc.report.ReportView;

public class ReportExportManager {

	private ReportExportManager() {
		throw new IllegalStateException("ReportExportManager Utility class");
	}

	public static void export(ReportView view) {
		String exportType = "commonExcel";
		if(view.isLargeData()) {
			exportType ="largeData";
		}
		IReportExport reportExport = ReportExportFactory.getReportExport(exportType);
		reportExport.setReportView(view);
		reportExport.export();
	}

}
