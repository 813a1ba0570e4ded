/*
 * Exercises report export through the demo host. It covers a synchronous export after a search, a
 * background large-data export followed through the progress bar, export through
 * ReportExportServiceImpl, PDF export, and an export that skips the on-screen query. Each file is
 * fetched from the temp file cache by its download url and read back with POI, which checks its
 * rows, merged regions and cell formats.
 */
package kd.bos.mvc.report;

import static kd.bos.mvc.report.ReportQueryTest.open;
import static kd.bos.mvc.report.ReportQueryTest.poll;
import static kd.bos.mvc.report.ReportQueryTest.request;
import static kd.bos.mvc.report.ReportQueryTest.search;
import static kd.bos.mvc.report.ReportQueryTest.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.mvc.DemoTest;
import kd.bos.mvc.report.export.ReportExportServiceImpl;

/** R2: a report exported to .xlsx by GridExcelExporter with the column exporters, and read back. */
class ReportExcelExportTest extends DemoTest {

	/**
	 * Opens a stored export by the download url the report handed out.
	 */
	private static InputStream file(String url) {
		return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
	}

	/**
	 * Formats each cell as it would show, with its number or date format applied, and ends it with
	 * '|'. Two cells "a" and "b" give "a|b|".
	 */
	private static String cells(Row row) {
		StringBuilder text = new StringBuilder();
		row.forEach(cell -> text.append(new DataFormatter().formatCellValue(cell)).append('|'));
		return text.toString();
	}

	@Test
	void exportWritesTitleConditionMergedHeaderAndFormattedBody() throws Exception {
		open("demo_report", "r2-sync");
		request("r2-sync", "", "loadData", "[]");
		search("r2-sync", "billno", "DB-0001");
		ReportView view = view("r2-sync");
		// The export operation is invoked first. exportExcel then writes the file and puts its url
		// into the page cache under report_exp_downloadfileurl.
		view.invokeOperation("exportreport");
		view.exportExcel();

		String url = view.getPageCache().get("report_exp_downloadfileurl");
		String actions = JSON.toJSONString(view.getActionResult());
		// The answer must hold a download action for exactly that url, plus the export's success
		// message.
		assertTrue(actions.contains("{\"p\":[\"" + url + "\"],\"a\":\"download\"}") && actions.contains("导出成功。"), actions);
		// The text after "id=" in the url keys a check record in the distributed cache, and that
		// record names the report entity.
		assertTrue(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true))
				.get("ReportTempFileCheckId:" + url.split("id=")[1]).contains("\"entityNum\":\"demo_report\""));
		try (XSSFWorkbook wb = new XSSFWorkbook(file(url))) {
			Sheet sheet = wb.getSheetAt(0);
			// The title row is merged over A1:E1, so each of the five cells reads the title.
			assertEquals("Demo report|Demo report|Demo report|Demo report|Demo report|", cells(sheet.getRow(0)));
			// The condition row shows the search. Only its first 17 characters are compared.
			assertEquals("billno = DB-0001|", cells(sheet.getRow(1)).substring(0, 17));
			// There are two header rows. "Bill" groups Date and Status (C3:D3), and the other
			// headers span both rows.
			assertEquals("No.|Bill no.|Bill|Bill|Amount|", cells(sheet.getRow(2)));
			assertEquals("No.|Bill no.|Date|Status|Amount|", cells(sheet.getRow(3)));
			assertEquals("[A1:E1, A2:E2, A3:A4, B3:B4, C3:D3, E3:E4]", sheet.getMergedRegions().stream()
					.map(range -> range.formatAsString()).sorted().toList().toString());
			Row body = sheet.getRow(4);
			// The body has the sequence number, the bill number, a yyyy-MM-dd date, the status
			// text, and the amount with two decimals.
			assertTrue(cells(body).matches("1\\|DB-0001\\|\\d{4}-\\d{2}-\\d{2}\\|Saved\\|30\\.00\\|"), cells(body));
			assertEquals("yyyy-MM-dd", body.getCell(2).getCellStyle().getDataFormatString());
			assertEquals(CellType.NUMERIC, body.getCell(4).getCellType());
			// The last index is 4: the title, condition, two header rows and one body row.
			assertEquals(4, sheet.getLastRowNum());
		}
	}

	@Test
	void largeDataExportsInTheBackgroundAndTheProgressBarDownloadsIt() throws Exception {
		// The large-data flag is set for this page id before the page opens, which makes the
		// export run in the background.
		ReportCacheManager.getInstance().getCache().setLargeData("r2-large", true);
		open("demo_report", "r2-large");
		request("r2-large", "", "loadData", "[]");
		ReportView view = view("r2-large");
		List<String> progress = new CopyOnWriteArrayList<>();
		// Records each progress report as "total:percent". The last one must be the report's total
		// record count at 100.
		view.setExportProgress((total, percent) -> progress.add(total + ":" + percent));
		view.exportExcel();
		assertTrue(JSON.toJSONString(view.getActionResult()).contains("\"methodname\":\"start\""));
		String polled = poll("r2-large", "download");
		assertTrue(polled.contains("导出成功。") && polled.contains("\"methodname\":\"stop\""), polled);
		assertEquals(view.getReportList().getTotalRecords() + ":100", progress.get(progress.size() - 1));
		try (XSSFWorkbook wb = new XSSFWorkbook(file(view.getReportCache().getDownloadUrl("r2-large")))) {
			// Without a search there is no condition row, so the first body row is at index 3.
			assertTrue(cells(wb.getSheetAt(0).getRow(3)).startsWith("1|DB-0001|"));
		}
	}

	@Test
	void remoteExportPdfAndQueryLessAsyncExportGiveTheirFiles() throws Exception {
		open("demo_report", "r2-remote");
		request("r2-remote", "", "loadData", "[]");
		// The service returns the same url the page cache keeps.
		String url = new ReportExportServiceImpl().export("r2-remote");
		assertEquals(url, view("r2-remote").getPageCache().get("report_exp_downloadfileurl"));
		try (XSSFWorkbook wb = new XSSFWorkbook(file(url))) {
			assertTrue(cells(wb.getSheetAt(0).getRow(3)).startsWith("1|DB-0001|"), "no condition row without a search");
		}
		try (InputStream pdf = file(view("r2-remote").exportPdf(new PaperSetting()))) {
			// A PDF file starts with the bytes "%PDF".
			assertEquals("%PDF", new String(pdf.readNBytes(4)));
		}

		// An export that skips the on-screen query keeps its own query result, also when it runs as a task.
		open("demo_report_async", "r2-noquery");
		request("r2-noquery", "", "loadData", "[]");
		poll("r2-noquery", "setReportData");
		ReportView view = view("r2-noquery");
		// With DirectExportExcel set and the page refreshed, the export uses its own query result.
		// That result is stored under the page id plus "_noQueryExport", as the last check
		// confirms.
		view.getPageCache().put("DirectExportExcel", "exportExcelNoQuery");
		view.refresh();
		poll("r2-noquery", "setReportData");
		view.exportExcel();
		try (XSSFWorkbook wb = new XSSFWorkbook(file(view.getPageCache().get("report_exp_downloadfileurl")))) {
			assertTrue(cells(wb.getSheetAt(0).getRow(3)).startsWith("1|DB-0001|"));
		}
		assertTrue(view.getReportCache().getReportTaskResult("r2-noquery_noQueryExport", "reportlistap") != null);
	}
}
