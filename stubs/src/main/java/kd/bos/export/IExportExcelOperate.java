// Stand-in for the platform's IExportExcelOperate: plain; only the members this project calls.
package kd.bos.export;

/** A view that can export its data to Excel. */
public interface IExportExcelOperate {
	void exportExcel();
}
