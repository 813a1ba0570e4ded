/*
 * Tests closing a demo bill page through the client's close request. A changed bill gets a
 * "continue_close" confirm and stays open while it holds the bill's lock. Answering Yes closes the
 * page and frees the lock, and Cancel keeps both the page and the lock. An unchanged bill, or one
 * already submitted, closes with no confirm.
 */
package kd.bos.mvc.bill;

import static kd.bos.mvc.DemoPages.params;
import static kd.bos.mvc.bill.BillPages.fields;
import static kd.bos.mvc.bill.BillPages.open;
import static kd.bos.mvc.bill.BillPages.post;
import static kd.bos.mvc.bill.BillPages.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.DemoTest;

/** B3: closing a changed bill asks first; Yes closes it and releases its lock; an unchanged bill closes at once. */
class BillCloseTest extends DemoTest {

	@Test
	void changedBillAsksBeforeClosing() {
		Object pk = BillPages.storeBill("B3-0001");
		open("b3-bill", "BillShowParameter", ",\"pkId\":\"" + pk + "\"");
		// The posted field state changes billno before close runs, so close sees a changed bill.
		JSONArray actions = post("b3-bill", fields("billno", "B3-0001-A"), "", "close");
		JSONObject confirm = params(actions, "showConfirm").getJSONObject(0);
		assertEquals("continue_close", confirm.getString("callBackId"), actions.toJSONString());
		assertTrue(confirm.toJSONString().contains("billno"), "the change is described");
		assertTrue(params(actions, "closeWindow").isEmpty());
		// A second page on the same pk is opened only in VIEW status, because the first page still
		// holds the lock.
		open("b3-other", "BillShowParameter", ",\"pkId\":\"" + pk + "\"");
		assertEquals(OperationStatus.VIEW, DemoPages.view("b3-other").getFormShowParameter().getStatus(), "still locked");

		// The callback id must match the confirm's id for the answer to reach the close handling.
		actions = request("b3-bill", "", "afterConfirm", "continue_close", MessageBoxResult.Yes.getValue(), "");
		assertEquals("b3-bill", params(actions, "closeWindow").getJSONObject(0).getString("pageId"));
		open("b3-again", "BillShowParameter", ",\"pkId\":\"" + pk + "\"");
		// A third page can take the lock only after the first page released it; its page cache
		// then holds the bill's pk as the lock id.
		assertEquals(String.valueOf(pk), DemoPages.view("b3-again").getPageCache().get("MUTEX_OBJ_ID"), "the lock was released");

		open("b3-plain", "BillShowParameter", ",\"pkId\":\"" + BillPages.storeBill("B3-0002") + "\"");
		actions = request("b3-plain", "", "close");
		assertTrue(params(actions, "showConfirm").isEmpty());
		assertEquals("b3-plain", params(actions, "closeWindow").getJSONObject(0).getString("pageId"), "no change: closed at once");
	}

	@Test
	void cancelKeepsThePageAndASubmittedBillClosesAtOnce() {
		Object pk = BillPages.storeBill("B3-0003");
		open("b3-cancel", "BillShowParameter", ",\"pkId\":\"" + pk + "\"");
		post("b3-cancel", fields("billno", "B3-0003-A"), "", "close");
		// Cancel is answered on the confirm that the previous post raised.
		JSONArray actions = request("b3-cancel", "", "afterConfirm", "continue_close", MessageBoxResult.Cancel.getValue(), "");
		assertTrue(params(actions, "closeWindow").isEmpty(), "back to editing");
		assertEquals(String.valueOf(pk), DemoPages.view("b3-cancel").getPageCache().get("MUTEX_OBJ_ID"), "the lock is kept");

		open("b3-submitted", "BillShowParameter", ",\"pkId\":\"" + BillPages.storeBill("B3-0004") + "\"");
		// Submit is invoked on the view directly, not through a client request, so the bill's
		// status changes before the edit is posted.
		DemoPages.view("b3-submitted").invokeOperation("submit");
		actions = post("b3-submitted", fields("billno", "B3-0004-A"), "", "close");
		// The posted billno change does not count as a change once the bill is submitted.
		assertTrue(params(actions, "showConfirm").isEmpty(), "no field may be edited once submitted");
		assertEquals(1, params(actions, "closeWindow").size());
	}
}
