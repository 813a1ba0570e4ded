/*
 * Stores two bills with different statuses and opens the same list both as a desktop page and as a
 * mobile page. Row counts come from the setData action, read before and after each search, and the
 * bills are deleted in finally.
 */
package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.servicehelper.BusinessDataServiceHelper;

/** L6: a filter-container search and a mobile search rebind the grid with their filters. */
class ListFilterTest {

	private static int rowCount(JSONArray answer) {
		return ((JSONObject) ListPages.action(answer, "setData")).getIntValue("rowcount");
	}

	@Test
	void searchesRebindTheGridWithTheirFilters() {
		Object saved = ListPages.saveBill("DB-L6A", "1.00", "A");
		Object audited = ListPages.saveBill("DB-L6C", "2.00", "C");
		try {
			int all = rowCount(ListPages.open("l6", ""));
			// The status filter keeps C and the fast filter on "L6" narrows to this test's bills,
			// so only DB-L6C is left.
			JSONArray answer = ListPages.call("l6", "filtercontainerap", "search",
					"[{\"filter\":[{\"FieldName\":[\"billstatus\"],\"Value\":[\"C\"]}],\"fastfilter\":[{\"FieldName\":[\"billno\"],\"Value\":[\"L6\"]}]}]", "{}");
			assertEquals(1, rowCount(answer));
			assertNotEquals(-1, ListOperationTest.indexOf(answer, "DB-L6C"));

			// The mobile page starts with as many rows as the desktop list, which is the baseline
			// the cancel check returns to.
			assertEquals(all, rowCount(ListPages.open("l6m", ",\"@type\":\"kd.bos.list.MobileListShowParameter\"")));
			answer = ListPages.call("l6m", "mobilesearchap", "search", "[\"DB-L6A\"]", "{}");
			assertEquals(1, rowCount(answer));
			// As the only result, the bill sits at row index 0.
			assertEquals(0, ListOperationTest.indexOf(answer, "DB-L6A"));
			assertEquals(all, rowCount(ListPages.call("l6m", "mobilesearchap", "cancel", "[]", "{}")), "cancel drops the search");
		} finally {
			BusinessDataServiceHelper.delete("demo_bill", saved, audited);
		}
	}
}
