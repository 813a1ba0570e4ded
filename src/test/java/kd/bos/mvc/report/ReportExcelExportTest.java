package kd.bos.mvc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** R2: a report opened and queried, then written to .xlsx by GridExcelExporter and read back. */
class ReportExcelExportTest {

	public static class SalesPlugin extends AbstractReportListDataPlugin {
		@Override
		public DataSet query(ReportQueryParam param, Object selectedObj) {
			List<Object[]> rows = new ArrayList<>();
			rows.add(new Object[] { "North", new BigDecimal("1.5") });
			rows.add(new Object[] { "South", new BigDecimal("20.125") });
			return DataSet.of(new String[] { "region", "amount" }, rows);
		}
	}

	@Test
	void exportWritesTitleHeaderAndRowsAtTheirScale() throws Exception {
		RequestContext rc = new RequestContext();
		rc.setUserId("7");
		rc.setAccountId("acct");
		rc.setGlobalSessionId("r2-session");
		RequestContext.set(rc);
		MainEntityType type = new MainEntityType("rpt_sales");
		type.setAppId("demo");
		type.setDisplayName(new LocaleString("Sales"));
		EntityMetadataCache.register(type);
		FormConfig config = new FormConfig();
		config.setEntityTypeId("rpt_sales");
		config.setCaption(new LocaleString("Sales"));
		config.setAppId("demo");
		FormMetadataCache.register("rpt_sales", config, () -> {
			ReportForm root = new ReportForm();
			root.setKey("rpt_sales");
			ReportList list = new ReportList();
			list.setKey("reportlistap");
			list.setPluginClassName(SalesPlugin.class.getName());
			list.getColumns().add(new ReportColumn("region", "text", new LocaleString("Region")));
			ReportColumn amount = new ReportColumn("amount", "decimal", new LocaleString("Amount"));
			amount.setScale(2);
			list.getColumns().add(amount);
			root.getItems().add(list);
			return root;
		}, new HashMap<>());
		PermissionServiceHelper.grant(7L, null, "rpt_sales", "47150e89000000ac");

		ReportShowParameter parameter = new ReportShowParameter();
		parameter.setFormId("rpt_sales");
		parameter.setPermissionItemId("47150e89000000ac");
		parameter.setReportQueryParam(new ReportQueryParam());
		Map<String, Object> config1 = FormConfigFactory.createConfig(parameter);
		assertTrue(config1.get("cancel") == null, String.valueOf(config1));
		ReportView view = (ReportView) SessionManager.getCurrent().getView(parameter.getPageId());
		((IFormController) view.getService(IFormController.class)).loadData();
		view.refresh();

		String url = view.getReportList().exportExcel();
		try (XSSFWorkbook wb = new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url))) {
			Sheet sheet = wb.getSheetAt(0);
			StringBuilder all = new StringBuilder();
			sheet.forEach(r -> r.forEach(c -> all.append(c.toString()).append('|')));
			assertTrue(all.toString().contains("Sales"), all.toString());
			assertTrue(all.toString().contains("Region|Amount|"), all.toString());
			int last = sheet.getLastRowNum();
			assertEquals("South", sheet.getRow(last).getCell(0).getStringCellValue());
			assertEquals(20.125, sheet.getRow(last).getCell(1).getNumericCellValue(), 1e-9);
			assertEquals("20.13", new DataFormatter().formatCellValue(sheet.getRow(last).getCell(1)));
		}
	}
}
