/*
 * Opens the bill list and clicks toolbar items with requests, first with no selection and then
 * with one row selected. After each click it checks both the stored bill and the refreshed rows in
 * the answer. indexOf is also used by the other list tests.
 */
package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.servicehelper.BusinessDataServiceHelper;

/** L2: a toolbar operation on the selected rows of the bill list; none selected gives the tip and runs nothing. */
class ListOperationTest {

	/** The row index of the bill in the bound page, -1 when it is not shown. */
	static int indexOf(JSONArray answer, String billNo) {
		// Each row is an array whose columns are given by dataindex; position 0 holds the row
		// index that selectRows takes.
		JSONObject page = (JSONObject) ListPages.action(answer, "setData");
		int column = page.getJSONObject("dataindex").getIntValue("billno");
		for (Object row : page.getJSONArray("rows")) {
			if (billNo.equals(((JSONArray) row).getString(column))) {
				// Returns the first matching row only.
				return ((JSONArray) row).getIntValue(0);
			}
		}
		return -1;
	}

	private static JSONArray select(String billNo, JSONArray page) {
		// Selects one row of the l2 page by index; -1 is sent when the bill is not shown.
		return ListPages.call("l2", "billlistap", "selectRows", "[[" + indexOf(page, billNo) + "]]", "{}");
	}

	@Test
	void operationRunsOnSelectedRowsAndRefreshesTheList() {
		Object audited = ListPages.saveBill("DB-L2A", "5.00", "A");
		Object deleted = ListPages.saveBill("DB-L2D", "6.00", "A");
		try {
			JSONArray page = ListPages.open("l2", "");
			// Delete with nothing selected answers with the tip and removes nothing.
			JSONArray answer = ListPages.call("l2", "toolbarap", "itemClick", "[\"tbldel\",\"delete\"]", "{}");
			assertEquals("请选择要执行的数据。", ((JSONObject) ListPages.action(answer, "ShowNotificationMsg")).getString("content"));
			assertNotNull(BusinessDataServiceHelper.loadSingleFromCache(deleted, "demo_bill", null), "nothing deleted");

			// The selection stays on the page, so the next toolbar click runs on it.
			select("DB-L2A", page);
			answer = ListPages.call("l2", "toolbarap", "itemClick", "[\"tblaudit\",\"audit\"]", "{}");
			assertEquals("C", BusinessDataServiceHelper.loadSingleFromCache(audited, "demo_bill", null).get("billstatus"));
			JSONObject refreshed = (JSONObject) ListPages.action(answer, "setData");
			assertEquals("C", refreshed.getJSONArray("rows").getJSONArray(indexOf(answer, "DB-L2A"))
					.get(refreshed.getJSONObject("dataindex").getIntValue("billstatus")), "the list shows the new status");

			select("DB-L2D", answer);
			answer = ListPages.call("l2", "toolbarap", "itemClick", "[\"tbldel\",\"delete\"]", "{}");
			assertNull(BusinessDataServiceHelper.loadSingleFromCache(deleted, "demo_bill", null));
			// The refreshed setData no longer contains the deleted bill, so indexOf gives -1.
			assertEquals(-1, indexOf(answer, "DB-L2D"), "the refreshed list no longer shows it");
		} finally {
			BusinessDataServiceHelper.delete("demo_bill", audited, deleted);
		}
	}
}
