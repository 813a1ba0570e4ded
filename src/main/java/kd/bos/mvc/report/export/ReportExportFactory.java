/*
 * Maps an export type to a new exporter: "commonExcel" and "largeData" get their classes and any
 * other name gets null. A null name throws in the string switch.
 */
package kd.bos.mvc.report.export;

public class ReportExportFactory {
	
	private ReportExportFactory() {
		throw new IllegalStateException("ReportExportFactory Utility class");
	}
	
	public static IReportExport getReportExport(String exportType) {
		IReportExport reportExport = null;
		switch (exportType) {
		case "commonExcel":
			reportExport = new CommonExcelExport();
			break;
		case "largeData":
			reportExport = new LargeDataExcelExport();
			break;
		default:
			break;
		}
		return reportExport;
	}
}
