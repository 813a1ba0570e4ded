package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import demo.DemoMetadata;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.print.PaperSetting;
import kd.bos.mvc.DemoPages;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionServiceStandIn;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** L10: the sample list exported to an .xlsx file, its page previewed as a PDF, and a sheet imported into bills. */
class ListExportTest {

	/**
	 * Shared file store: export and preview return keys into it, and import reads the uploaded
	 * sheet from it.
	 */
	private static final TempFileCache FILES = CacheFactory.getCommonCacheFactory().getTempFileCache();

	private static AbstractListView open(String pageId) {
		ListPages.open(pageId, "");
		return (AbstractListView) DemoPages.view(pageId);
	}

	/** The answer's actions so far: the first of that name, its first parameter. */
	private static JSONObject action(AbstractListView view, String name) {
		// Turns the view's action result into JSON text and parses it back, so ListPages.action
		// can search it as a JSONArray of JSONObjects.
		return (JSONObject) ListPages.action(JSON.parseArray(JSON.toJSONString(view.getActionResult())), name);
	}

	@Test
	void listRowsAreExportedToAnXlsxFile() throws Exception {
		AbstractListView view = open("l10");
		for (int round = 0; round < 2; round++) {
			// A second export runs once the first has ended.
			JSONObject result = export(view);
			// The list has no filter yet, so the export should count every stored demo_bill.
			int stored = BusinessDataServiceHelper.loadFromCache("demo_bill", null, null).size();
			assertEquals(stored, result.getIntValue("count"), result.toJSONString());
			try (InputStream in = FILES.getInputStream(result.getString("url")); Workbook wb = WorkbookFactory.create(in)) {
				Sheet sheet = wb.getSheetAt(0);
				assertEquals("[billno, billdate, totalamount, billstatus]", texts(sheet.getRow(0)));
				// Row 0 is the header, so the last row index equals the number of data rows.
				assertEquals(stored, sheet.getLastRowNum());
				boolean sample = false;
				for (int r = 1; r <= stored; r++) {
					// Looks for the sample bill anywhere in the sheet because row order is not
					// fixed. The xlsx shows the date with its time and the amount as 30.
					sample |= texts(sheet.getRow(r)).matches("\\[DB-0001, \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d, 30, A\\]");
				}
				assertTrue(sample, "the sample bill's row");
			}
		}
		// A billno filter of "none" matches no bill, so the next export answers with a
		// notification instead of a file.
		ListPages.call("l10", "filtercontainerap", "search", "[{\"filter\":[{\"FieldName\":[\"billno\"],\"Value\":[\"none\"]}]}]", "{}");
		view.export(0L);
		assertEquals("没有需要导出的数据。", action(view, "ShowNotificationMsg").getString("content"));

		// Hides totalamount from the demo user before a fresh page is opened, whose export then
		// lacks that column.
		PermissionServiceStandIn.restrictFields(DemoMetadata.USER_ID, "demo_bill", Collections.singleton("totalamount"), Collections.emptySet());
		try (InputStream in = FILES.getInputStream(export(open("l10-rule")).getString("url")); Workbook wb = WorkbookFactory.create(in)) {
			assertEquals("[billno, billdate, billstatus]", texts(wb.getSheetAt(0).getRow(0)), "a field the user may not read is left out");
		} finally {
			// Empty sets lift the restriction again, even when the assertion failed.
			PermissionServiceStandIn.restrictFields(DemoMetadata.USER_ID, "demo_bill", Collections.emptySet(), Collections.emptySet());
		}
	}

	/** Exports the list's rows and waits for the export to end; its result. */
	private static JSONObject export(AbstractListView view) throws InterruptedException {
		view.export(0L);
		// The form that the export shows carries the LogId that the background export later writes
		// as exportId.
		String logId = action(view, "showForm").getJSONObject("customParams").getString("LogId");
		JSONObject result = null;
		// A result left by an earlier export has another exportId and is skipped, which is how the
		// second round waits for its own file. After 100 rounds of 50 ms the last read value is
		// returned, possibly null or stale.
		for (int i = 0; i < 100 && (result == null || !logId.equals(result.getString("exportId"))); i++) {
			Thread.sleep(50);
			result = JSON.parseObject(view.getPageCache().get(AbstractListView.CACHE_KEY_LIST_EXPORT_RESULT));
		}
		return result;
	}

	private static String texts(Row row) {
		StringBuilder texts = new StringBuilder();
		// DataFormatter gives each cell as it is displayed, joined like List.toString, e.g.
		// "[billno, billdate, totalamount, billstatus]".
		row.forEach(cell -> texts.append(texts.length() == 0 ? "[" : ", ").append(new DataFormatter().formatCellValue(cell)));
		return texts.append(']').toString();
	}

	@Test
	void previewWritesTheCurrentPageToAPdf() throws Exception {
		AbstractListView view = open("l10-pdf");
		// Writes the current page to a PDF in the temp file cache and returns its key.
		String url = view.preview(new PaperSetting());
		try (InputStream in = FILES.getInputStream(url)) {
			String text = new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1);
			// Page 1 starts with the title line, then the header line; the extractor puts a space
			// after each line break.
			assertTrue(text.startsWith("Demo bill\n billno billdate totalamount billstatus\n"), text);
			// Unlike the xlsx, the PDF shows the amount with two decimals and the date without a
			// time.
			assertTrue(Pattern.compile("\n DB-0001 \\d{4}-\\d\\d-\\d\\d 30.00 A(\n|$)").matcher(text).find(), text);
		}
		// A field the user may not read stays empty.
		PermissionServiceStandIn.restrictFields(DemoMetadata.USER_ID, "demo_bill", Collections.singleton("totalamount"), Collections.emptySet());
		try (InputStream in = FILES.getInputStream(open("l10-pdf-rule").preview(new PaperSetting()))) {
			String text = new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1);
			// With totalamount hidden, the date is followed directly by the status.
			assertTrue(Pattern.compile("\n DB-0001 \\d{4}-\\d\\d-\\d\\d A(\n|$)").matcher(text).find(), text);
		} finally {
			PermissionServiceStandIn.restrictFields(DemoMetadata.USER_ID, "demo_bill", Collections.emptySet(), Collections.emptySet());
		}
	}

	@Test
	void importedSheetBecomesBillsAndReportsItsProgress() throws Exception {
		AbstractListView view = open("l10-imp");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (Workbook wb = new XSSFWorkbook()) {
			Sheet sheet = wb.createSheet();
			// After the header, IMP-1 is valid, IMP-2 names an org missing from bos_org, and IMP-3
			// has an impossible date, so only IMP-1 can be saved.
			String[][] cells = { { "billno", "totalamount", "Org", "billdate" }, { "IMP-1", "12.5", "100", "2025-01-31" },
					{ "IMP-2", "3", "nowhere", "2025-01-31" }, { "IMP-3", "4", "100", "2025-13-45" } };
			for (int r = 0; r < cells.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < cells[r].length; c++) {
					row.createCell(c).setCellValue(cells[r][c]);
				}
			}
			wb.write(out);
		}
		// Saves the sheet in the temp file cache and passes its key to importData.
		view.importData(Arrays.asList(FILES.saveAsUrl("bills.xlsx", new ByteArrayInputStream(out.toByteArray()), 600)), "new");
		JSONObject form = action(view, "showForm");
		assertEquals("bos_importprogress", form.getString("formId"));
		Map<String, Object> progress = null;
		// Polls the job feedback every 50 ms, for up to 100 rounds, until finished is true.
		for (int i = 0; i < 100 && (progress == null || !Boolean.TRUE.equals(progress.get("finished"))); i++) {
			Thread.sleep(50);
			progress = JobClient.getFeedback(form.getJSONObject("customParams").getString("taskid"));
		}
		DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache("demo_bill", new QFilter[] { new QFilter("billno", "=", "IMP-1") });
		try {
			// TreeMap sorts the keys so the text is stable. Errors are numbered by sheet row with
			// the header as row 1, so rows 3 and 4 are IMP-2 and IMP-3, and done 3 is 1 success
			// plus 2 failed.
			assertEquals("{done=3, errors=[第3行：bos_org中没有“nowhere”, 第4行：Unparseable date: \"2025-13-45\"], failed=2, finished=true, percent=100, success=1, total=3}",
					new TreeMap<>(progress).toString());
			assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) bill.get("totalamount")));
			// The Org cell "100" resolved to the org named Demo org.
			assertEquals("Demo org", bill.getDynamicObject("org").getString("name"));
		} finally {
			// Only IMP-1 was saved, so only it is deleted.
			BusinessDataServiceHelper.delete("demo_bill", bill.getPkValue());
		}
	}
}
