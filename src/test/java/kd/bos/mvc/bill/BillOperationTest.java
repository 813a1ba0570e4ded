/*
 * Tests bill operations on a demo_bill page. One test saves from the toolbar with posted field
 * values and checks the stored values. It then runs submit and audit through the view and checks
 * the bill status, the show parameter's status and the setFormStatus action after each step.
 * Deleting then removes the stored bill and moves the page on to new data. The other test checks
 * the OperateOption variables the page sets, and that a page opened to view keeps VIEW status.
 */
package kd.bos.mvc.bill;

import static kd.bos.mvc.DemoPages.params;
import static kd.bos.mvc.DemoPages.view;
import static kd.bos.mvc.bill.BillPages.fields;
import static kd.bos.mvc.bill.BillPages.open;
import static kd.bos.mvc.bill.BillPages.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import demo.DemoMetadata;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.mvc.DemoTest;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** B2: save from the toolbar, then submit, audit and delete as a plugin calls them; the bill status follows. */
class BillOperationTest extends DemoTest {

	@Test
	void saveSubmitAuditDelete() throws ParseException {
		open("b2-bill", "BillShowParameter", "");
		// The field states are applied before the toolbar click, so save stores the typed values.
		String status = post("b2-bill", fields("billno", "B2-0001", "org", DemoMetadata.ORG_ID, "totalamount", "41.25", "billdate", "2026-03-05"),
				"tbmain", "itemClick", "bar_save", "save").toJSONString();
		assertTrue(status.contains("{\"p\":[1],\"a\":\"setFormStatus\"}"), "saved: EDIT " + status);
		IFormView view = view("b2-bill");
		Object pk = ((BillModel) view.getModel()).getPKValue();
		DynamicObject stored = BusinessDataServiceHelper.loadSingle(pk, EntityMetadataCache.getDataEntityType("demo_bill"));
		assertEquals("B2-0001", stored.getString("billno"));
		// The posted text "41.25" is stored as a BigDecimal with the same scale.
		assertEquals(new BigDecimal("41.25"), stored.get("totalamount"), "typed text stored in the field's type");
		// The posted date text is parsed with the same pattern, giving midnight in local time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-05"), stored.get("billdate"));

		// Each step is the operation, the billstatus it leaves and the BillOperationStatus ordinal
		// that setFormStatus sends. Submit gives B and 3, and audit gives C and 4.
		String[][] steps = { { "submit", "B", "3" }, { "audit", "C", "4" } };
		for (String[] step : steps) {
			OperationResult result = view.invokeOperation(step[0]);
			assertTrue(result.isSuccess(), step[0]);
			assertEquals(step[1], view.getModel().getValue("billstatus"));
			assertEquals(BillOperationStatus.values()[Integer.parseInt(step[2])], ((BillShowParameter) view.getFormShowParameter()).getBillStatus());
			// Only the last operation's actions are read, so each step's setFormStatus must be
			// exactly one value.
			assertEquals("[" + step[2] + "]", params(JSON.parseArray(JSON.toJSONString(view.getActionResult())), "setFormStatus").toJSONString());
		}

		OperationResult result = view.invokeOperation("delete");
		assertEquals(pk, result.getSuccessPkIds().get(0));
		assertNull(BusinessDataServiceHelper.loadSingle(pk, EntityMetadataCache.getDataEntityType("demo_bill")));
		// The delete flag is gone once the view has finished refreshing.
		assertNull(view.getModel().getContextVariable("BillView.afterDelete"), "the delete flag lives only while the view refreshes");
		assertEquals("A", view.getModel().getValue("billstatus"), "the page goes on with new data");
		assertNotEquals(pk, ((BillModel) view.getModel()).getPKValue());
		Object actions = view.getActionResult();
		assertTrue(params(actions, "u").contains(JSON.parseObject("{\"k\":\"billno\"}")), "the client is sent the new data");
		// Exactly one showFieldTips is expected, so the main-org tip is not repeated for the new
		// data.
		assertEquals(1, params(actions, "showFieldTips").size(), "the main-org tip shows once");
	}

	@Test
	void optionAndStatusFollowThePage() {
		// Opened with a pk and a route key, so the page edits the bill and holds its lock.
		open("b2-locked", "BillShowParameter", ",\"pkId\":\"" + BillPages.storeBill("B2-0002") + "\",\"routeKey\":\"r1\"");
		OperateOption option = OperateOption.create();
		view("b2-locked").invokeOperation("save", option);
		// The save runs under the page's own lock, so the option's isStrict is "false".
		assertEquals("false", option.getVariableValue("isStrict"), "the page's own lock does not refuse it");
		assertEquals("true", option.getVariableValue("bos_checkFormDataVersion"));
		assertEquals("r1", option.getVariableValue("routeKey"));

		open("b2-viewonly", "BillShowParameter", ",\"pkId\":\"" + BillPages.storeBill("B2-0003") + "\",\"status\":\"VIEW\"");
		option = OperateOption.create();
		// This page was opened with status VIEW, so it holds no lock and submit gets neither
		// isStrict nor routeKey.
		view("b2-viewonly").invokeOperation("submit", option);
		assertFalse(option.containsVariable("isStrict") || option.containsVariable("routeKey"), "no lock, no route");
		assertEquals("B", view("b2-viewonly").getModel().getValue("billstatus"));
		// Submit changes the bill to B, but setFormStatus still sends 2, so the page stays VIEW.
		assertEquals("[2]", params(JSON.parseArray(JSON.toJSONString(view("b2-viewonly").getActionResult())), "setFormStatus").toJSONString(),
				"a page opened to view stays VIEW");
	}
}
