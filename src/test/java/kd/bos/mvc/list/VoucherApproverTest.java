/*
 * Stores three vouchers and two demo_fxbill bills, and fills the gl tracker table and the workflow
 * task and participant tables with raw SQL. It then loads list page l8 and checks the voucherno
 * and approver columns, the page a voucher-number click opens, and the approver compare search.
 * The second test calls VoucherNoUtil directly, first with a field that has no column alias over
 * 2001 ids, then with an entry-level voucher field whose trace gathers every entry row's voucher.
 * The bills are deleted in finally blocks.
 */
package kd.bos.mvc.list;

import static kd.bos.mvc.DemoPages.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoMetadata;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.list.column.VoucherNoColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.CompareSearchValue;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.service.ListColumnCompareServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** L8: the voucher-number and approver columns of demo_fxbill_list, voucher trace, and the approver filter. */
class VoucherApproverTest {

	/** Clicks the voucher number of the row; the show parameter of the page it opens. */
	private static FormShowParameter opened(String pageId, int row) {
		// The hyperlink arguments are the column key and the row value given. The showForm action
		// in the answer names the new page id, and that id's show parameter is read from the
		// current session.
		JSONObject form = (JSONObject) ListPages.action(ListPages.call(pageId, "billlistap", "hyperLinkClick", "[\"voucherno\", " + row + "]", "{}"),
				"showForm");
		return SessionManager.getCurrent().getFormShowParameter(form.getString("pageId"));
	}

	@Test
	void voucherNumbersAndApproversFillTheirColumnsAndTraceOpensTheVouchers() {
		DemoMetadata.register();
		DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(DemoMetadata.ORG_ID, "bos_org", null);
		store("gl_voucher", 9001L, "billno", "GL-1", "org", org);
		store("gl_voucher", 9002L, "billno", "GL-2", "org", org);
		store("gl_voucher", 9003L, "billno", "GL-3", "org", org);
		// Bill one points at voucher 9001 through its own voucherid field. Bill two has none and
		// gets its vouchers only through tracker rows.
		Object one = store("demo_fxbill", null, "billno", "FX-V1", "voucherid", 9001L);
		Object two = store("demo_fxbill", null, "billno", "FX-V2");
		// The tables are created only when absent, so the raw inserts below have a target on the
		// gl and workflow routes.
		DB.execute(DBRoute.of("gl"), "create table if not exists t_ai_daptracker (fbilltype varchar(80), fsourcebillid bigint, foper varchar(50), fvoucherid bigint)");
		DB.execute(DBRoute.workflow, "create table if not exists t_wf_task (fid bigint, fbusinesskey varchar(50), fentitynumber varchar(80))");
		DB.execute(DBRoute.workflow, "create table if not exists t_wf_participant (fid bigint, ftaskid bigint, fuserid bigint)");
		DB.execute(DBRoute.workflow, "create table if not exists t_wf_participant_l (fid bigint, fusername varchar(80), flocaleid varchar(20))");
		for (long voucher : new long[] { 9002L, 9003L }) {
			// Each of bill two's vouchers is written twice: once as an ai_daptracker object and
			// once as a raw row on the gl route.
			store("ai_daptracker", null, "billtype", "demo_fxbill", "opr", "audit", "sourcebillid", two, "voucherid", voucher);
			DB.execute(DBRoute.of("gl"), "insert into t_ai_daptracker values (?, ?, ?, ?)", "demo_fxbill", two, "audit", voucher);
		}
		// Only bill one gets a workflow task, keyed by its id as text. That is why bill two's
		// approver cell is null.
		DB.execute(DBRoute.workflow, "insert into t_wf_task values (?, ?, ?)", 7001L, one.toString(), "demo_fxbill");
		for (Object[] participant : new Object[][] { { 7101L, "Alice" }, { 7102L, "Bob" } }) {
			DB.execute(DBRoute.workflow, "insert into t_wf_participant values (?, ?, ?)", participant[0], 7001L, participant[0]);
			// The LinkedHashSet drops the second entry when the default locale is zh_CN, so each
			// participant gets one name row per distinct locale.
			for (String locale : new LinkedHashSet<>(Arrays.asList("zh_CN", Locale.getDefault().toString()))) {
				DB.execute(DBRoute.workflow, "insert into t_wf_participant_l values (?, ?, ?)", participant[0], participant[1], locale);
			}
		}
		try {
			// The list page opens without a cancel result.
			assertTrue(DemoPages.config("demo_fxbill_list", "l8", ListPages.fields("demo_fxbill", "l8", "")).get("cancel") == null);
			JSONObject page = (JSONObject) ListPages.action(ListPages.call("l8", "", "loadData", "[]", "{}"), "setData");
			JSONObject index = page.getJSONObject("dataindex");
			Map<String, JSONArray> rows = new HashMap<>();
			// Rows are keyed by bill number, so the checks do not depend on row order.
			for (Object row : page.getJSONArray("rows")) {
				rows.put(((JSONArray) row).getString(index.getIntValue("billno")), (JSONArray) row);
			}
			assertEquals("GL-1", rows.get("FX-V1").get(index.getIntValue("voucherno")));
			// Several voucher numbers arrive comma-joined in no fixed order, so they are compared
			// as sets.
			assertEquals(new HashSet<>(Arrays.asList("GL-2", "GL-3")),
					new HashSet<>(Arrays.asList(rows.get("FX-V2").getString(index.getIntValue("voucherno")).split(","))));
			assertEquals("Alice,Bob", rows.get("FX-V1").get(index.getIntValue("approver")));
			assertNull(rows.get("FX-V2").get(index.getIntValue("approver")));

			// A click on the voucher number opens the one voucher (read-only: no right to edit), or the list of several.
			BillShowParameter voucher = (BillShowParameter) opened("l8", rows.get("FX-V1").getIntValue(0));
			assertEquals(9001L, voucher.getPkId());
			assertEquals(OperationStatus.VIEW, voucher.getStatus());
			ListShowParameter vouchers = (ListShowParameter) opened("l8", rows.get("FX-V2").getIntValue(0));
			assertEquals("gl_voucher", vouchers.getBillFormId());
			assertEquals(new HashSet<>(Arrays.asList(9002L, 9003L)), new HashSet<>(vouchers.getLinkQueryPkIdCollection()));

			// The approver filter: the bills whose current approver's name contains the text; none matching gives an empty list.
			ListColumnCompareServiceImpl compare = new ListColumnCompareServiceImpl();
			// "li" occurs in the name of one of the participants of bill one's task, so the result
			// is an id filter on bill one. A text that matches nobody gives "id = -1", which
			// selects no rows.
			assertEquals("id in [" + one + "]", compare.search(new CompareSearchValue("demo_fxbill", ListColumnMeta.ApproverListColumn,
					"1302", Arrays.asList("li"))).toString());
			assertEquals("id = -1", compare.search(new CompareSearchValue("demo_fxbill", ListColumnMeta.ApproverListColumn, "1302",
					Arrays.asList("Zed"))).toString());
		} finally {
			BusinessDataServiceHelper.delete("demo_fxbill", one, two);
		}
	}

	@Test
	void aVoucherFieldThatCannotBeQueriedGivesNoNumbersAndAnEntryVoucherFieldTracesEveryRow() {
		DemoMetadata.register();
		VoucherNoColumnDesc column = new VoucherNoColumnDesc("voucherno", null, null);
		// The voucher column is pointed at the qty field, which has no column alias.
		column.setListFieldId("qty");
		List<String> ids = new ArrayList<>();
		// 2001 ids is one more than the 2000 per batch, so the full list needs two lookups.
		for (int id = 1; id <= 2001; id++) {
			ids.add(String.valueOf(id));
		}
		// The first 2000 ids give null, while all 2001 give an empty map. The two calls differ
		// only in going past one batch.
		assertNull(VoucherNoUtil.getVoucherNumbers("demo_fxbill", column, ids.subList(0, 2000)), "qty has no column alias");
		assertEquals(Collections.emptyMap(), VoucherNoUtil.getVoucherNumbers("demo_fxbill", column, ids), "looked up in batches of 2000");

		// An entry voucher field: the trace collects the voucher of every entry row, so two rows open the voucher list.
		DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("demo_fxbill"));
		// Two entry rows, each with a voucher of its own.
		for (long voucher : new long[] { 9004L, 9005L }) {
			bill.getDynamicObjectCollection("entryentity").addNew().set("voucherid", voucher);
		}
		BusinessDataServiceHelper.save(bill);
		try {
			// Tracing by the entry field collects 9004 and 9005 from the two rows. With more than
			// one voucher, the result is a gl_voucher list parameter, not a single bill.
			ListShowParameter trace = assertInstanceOf(ListShowParameter.class,
					VoucherNoUtil.getFormShowParameter(bill.getPkValue().toString(), "demo_fxbill", null, "entryentity.voucherid"));
			assertEquals("gl_voucher", trace.getBillFormId());
			assertEquals(new HashSet<>(Arrays.asList(9004L, 9005L)), new HashSet<>(trace.getLinkQueryPkIdCollection()));
		} finally {
			BusinessDataServiceHelper.delete("demo_fxbill", bill.getPkValue());
		}
	}
}
