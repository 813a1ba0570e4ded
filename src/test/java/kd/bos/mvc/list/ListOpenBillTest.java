/*
 * Saves one bill in status A and one in status C, turns on the isViewBill parameter, and opens
 * bills from the list by hyperlink and by double click. It then edits, saves and closes the opened
 * bill and reads the list's refreshed rows from the close answer. Finally it adds a plugin to the
 * list view that cancels double clicks. The parameter is reset and the bills deleted in finally.
 */
package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.DemoPages;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** L3: a row opens its bill (view, or modify while saved only), unless a plugin cancels; the bill saved and closed refreshes the live list. */
class ListOpenBillTest {

	@Test
	void rowOpensBillAndListRefreshesWhenItClosesChanged() {
		Object saved = ListPages.saveBill("DB-L3A", "7.00", "A");
		Object audited = ListPages.saveBill("DB-L3C", "8.00", "C");
		SystemParamServiceHelper.setParameter("demo_bill", "isViewBill", true);
		try {
			JSONArray page = ListPages.open("l3", "");
			JSONObject shown = (JSONObject) ListPages.action(ListPages.call("l3", "billlistap", "hyperLinkClick",
					"[\"billno\"," + ListOperationTest.indexOf(page, "DB-L3C") + "]", "{}"), "showForm");
			assertEquals("VIEW", shown.getString("status"));
			shown = (JSONObject) ListPages.action(ListPages.call("l3", "billlistap", "listRowDoubleClick",
					"[" + ListOperationTest.indexOf(page, "DB-L3A") + "]", "{}"), "showForm");
			assertEquals("EDIT", shown.getString("status"), "a saved-only bill opens for modifying");
			assertEquals("l3", shown.getString("parentPageId"));

			String bill = shown.getString("pageId");
			// Loading the opened bill's page shows its billno, confirming the right bill was
			// opened.
			assertTrue(ListPages.call(bill, "", "loadData", "[]", "{}").toJSONString().contains("{\"v\":\"DB-L3A\",\"k\":\"billno\"}"));
			// The extra argument sends field states: totalamount is set to 55 before the save.
			ListPages.call(bill, "tbmain", "itemClick", "[\"bar_save\",\"save\"]", "{}", "[{\"k\":\"totalamount\",\"v\":55}]");
			// Closing the changed bill answers with an action addressed to the parent list page,
			// which carries the list's refresh actions.
			JSONObject toList = (JSONObject) ListPages.action(ListPages.call(bill, "", "close", "[]", "{}"), "sendDynamicFormAction");
			assertEquals("l3", toList.getString("pageId"));
			JSONArray refreshed = toList.getJSONArray("actions");
			JSONObject rows = (JSONObject) ListPages.action(refreshed, "setData");
			// The row is found in the refreshed data, and the column comes from its dataindex.
			assertEquals(55, rows.getJSONArray("rows").getJSONArray(ListOperationTest.indexOf(refreshed, "DB-L3A"))
					.getIntValue(rows.getJSONObject("dataindex").getIntValue("totalamount")));

			((ListView) DemoPages.view("l3")).addPlugin(new IListPlugin() {
				@Override
				public void setView(IFormView view) {
				}

				@Override
				public void listRowDoubleClick(ListRowClickEvent e) {
					e.setCancel(true);
				}
			});
			// With the double click cancelled by the plugin, the answer has no showForm.
			assertNull(ListPages.action(ListPages.call("l3", "billlistap", "listRowDoubleClick", "[" + ListOperationTest.indexOf(refreshed, "DB-L3A") + "]", "{}"),
					"showForm"), "a plugin cancelled the double click");
		} finally {
			SystemParamServiceHelper.setParameter("demo_bill", "isViewBill", false);
			BusinessDataServiceHelper.delete("demo_bill", saved, audited);
		}
	}
}
