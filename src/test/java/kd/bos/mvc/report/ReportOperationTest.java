/*
 * Covers report operations that run on a page's ReportView: column configuration, multi-field
 * sort, per-request operation objects, field permissions sent on load and on update, and confirm
 * prompts. A search while a query task runs must be confirmed before it restarts, and an export
 * while the export limiter is held for the user must be confirmed before it re-exports. Permission
 * and limiter changes are undone in finally blocks.
 */
package kd.bos.mvc.report;

import static kd.bos.mvc.report.ReportQueryTest.open;
import static kd.bos.mvc.report.ReportQueryTest.poll;
import static kd.bos.mvc.report.ReportQueryTest.request;
import static kd.bos.mvc.report.ReportQueryTest.search;
import static kd.bos.mvc.report.ReportQueryTest.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import demo.DemoMetadata;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.MessageBoxResult;
import kd.bos.limiter.impl.ConcurrencyLimiter;
import kd.bos.limiter.scene.ConcurrentScene;
import kd.bos.limiter.scene.ConcurrentSceneManager;
import kd.bos.mvc.DemoTest;
import kd.bos.mvc.report.operation.IReportOperation;
import kd.bos.mvc.report.operation.ReportOperationFactory;
import kd.bos.permission.api.PermissionServiceStandIn;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/** R3: report operations, field permissions and the restart prompts. */
class ReportOperationTest extends DemoTest {

	/**
	 * The user id as text, as the concurrency limiter takes it.
	 */
	private static final String USER = String.valueOf(DemoMetadata.USER_ID);

	@Test
	void configureColumnsHandsTheUsersHiddenColumnsToTheOperation() {
		// The user setting is written before the page opens, so loading reads it. It is a
		// base64-serialized map from column key to hidden, here billstatus hidden.
		UserConfigServiceHelper.setSetting(DemoMetadata.USER_ID, "demo_report_reportlistap_reportcolumnsmap",
				SerializationUtils.serializeToBase64(Collections.singletonMap("billstatus", true)));
		open("demo_report", "r3-config");
		request("r3-config", "", "loadData", "[]");
		request("r3-config", "toolbarap", "itemClick", "[\"btnconfig\",\"configurereport\"]");
		OperateOption option = view("r3-config").getFormOperate().getOption();
		assertEquals("demo_report", option.getVariableValue("entityId"));
		assertEquals("reportlistap", option.getVariableValue("controlKey"));
		List<?> columns = (List<?>) SerializationUtils.deSerializeFromBase64(option.getVariableValue("reportcolumns"));
		// In the operation's column list, index 2 is a column group whose second child is
		// billstatus.
		ReportColumn status = (ReportColumn) ((ReportColumnGroup) columns.get(2)).getChildren().get(1);
		assertEquals("billstatus", status.getFieldKey());
		assertTrue(status.isHide(), "the user's setting reaches a column inside a group");
		assertFalse(((ReportColumn) columns.get(1)).isHide());
	}

	@Test
	void sortOperationPerCallAndFieldPermissions() {
		open("demo_report", "r3-sort");
		request("r3-sort", "", "loadData", "[]");
		view("r3-sort").invokeOperation("reportmultifieldsort");
		List<?> sortable = (List<?>) SerializationUtils.deSerializeFromBase64(
				view("r3-sort").getFormOperate().getOption().getVariableValue("reportcolumns"));
		// Five columns in all, grouped children counted.
		assertEquals(5, sortable.size(), "every column, grouped ones too");

		// Each request gets an operation of its own, so one page's view never reaches another's.
		open("demo_report_async", "r3-other");
		// Two operations for the same key come from the factory, and each gets a different page's
		// view. The first still reports demo_report, not the second page's demo_report_async.
		IReportOperation first = ReportOperationFactory.getReportOperation("configurereport");
		first.setReportView(view("r3-sort"));
		ReportOperationFactory.getReportOperation("configurereport").setReportView(view("r3-other"));
		assertEquals("demo_report", first.invokeOperation("configurereport").getVariableValue("entityId"));

		// Hides amount and disables billno for the user on demo_report_async, as the two policies
		// in the load answer show.
		PermissionServiceStandIn.restrictFields(DemoMetadata.USER_ID, "demo_report_async", Set.of("amount"), Set.of("billno"));
		try {
			String loaded = request("r3-other", "", "loadData", "[]");
			assertTrue(loaded.contains("{\"visible\":false,\"keys\":[\"amount\"],\"policy\":\"FieldPermission\"}"), loaded);
			assertTrue(loaded.contains("{\"enable\":false,\"keys\":[\"billno\"],\"policy\":\"FieldPermission\"}"), loaded);
			PermissionServiceStandIn.restrictFields(DemoMetadata.USER_ID, "demo_report_async", Set.of(), Set.of());
			// After the restriction is cleared, updateView sends amount visible again.
			view("r3-other").updateView();
			String restored = JSON.toJSONString(view("r3-other").getActionResult());
			assertTrue(restored.contains("{\"visible\":true,\"keys\":[\"amount\"],\"policy\":\"FieldPermission\"}"), restored);
		} finally {
			PermissionServiceStandIn.restrictFields(DemoMetadata.USER_ID, "demo_report_async", Set.of(), Set.of());
		}
	}

	/**
	 * Takes the last showConfirm action in the answer and checks its callback id. It then answers
	 * Yes, sending the box's customValue back as a JSON string. The answer must contain a confirm.
	 */
	private static String confirm(String pageId, String answer, String callBackId) {
		JSONObject box = null;
		for (Object action : JSON.parseArray(answer)) {
			if ("showConfirm".equals(((JSONObject) action).getString("a"))) {
				box = ((JSONObject) action).getJSONArray("p").getJSONObject(0);
			}
		}
		assertEquals(callBackId, box.getString("callBackId"), answer);
		return request(pageId, "", "afterConfirm", "[\"" + callBackId + "\"," + MessageBoxResult.Yes.getValue() + ","
				+ JSON.toJSONString(box.getString("customValue")) + "]");
	}

	@Test
	void runningTasksAskBeforeTheyAreRestarted() throws InterruptedException {
		open("demo_report_async", "r3-again");
		request("r3-again", "", "loadData", "[]");
		// The first async query still counts as running, so the search asks before restarting it.
		String asked = search("r3-again", "billno", "none");
		assertTrue(asked.contains("该报表中您已有一条查询任务在进行"), "the first query is still shown as running");
		String rerun = confirm("r3-again", asked, "ReportSearchCallBack");
		assertFalse(rerun.contains("showConfirm"), "Yes restarts without asking again");
		// The restarted query is the one asked about, and it gives no rows.
		assertTrue(poll("r3-again", "setReportData").contains("{\"rowcount\":0,\"rows\":[]}"), "the search asked about");

		open("demo_report", "r3-export");
		request("r3-export", "", "loadData", "[]");
		// Registers the export scene and marks it held for this user and report, so exportExcel
		// asks instead of downloading.
		ConcurrentSceneManager.register("EXPORT_LIMIT_demo_report", new ConcurrentScene(true));
		ConcurrencyLimiter.setHeld(USER, "EXPORT_LIMIT_demo_report", "demo_report", true);
		try {
			view("r3-export").exportExcel();
			String asked2 = JSON.toJSONString(view("r3-export").getActionResult());
			assertFalse(asked2.contains("download"), asked2);
			assertTrue(confirm("r3-export", asked2, "ReportReExportCallBack").contains("\"a\":\"download\""));
		} finally {
			ConcurrencyLimiter.setHeld(USER, "EXPORT_LIMIT_demo_report", "demo_report", false);
		}
	}
}
