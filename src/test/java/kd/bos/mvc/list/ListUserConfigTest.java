package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import demo.DemoMetadata;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.mvc.DemoPages;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/** L11: a closed list keeps the user's page rows and filter mode, the next one restores them; render fills a template. */
class ListUserConfigTest {

	private static final String KEY = "demo_bill_listuserconfig";

	@Test
	void closedListKeepsPageRowsAndFilterModeForTheNextOne() throws InterruptedException {
		try {
			ListPages.open("l11", "");
			// Filter mode 1 and five page rows posted with this request are what the close stores.
			ListPages.call("l11", "filtercontainerap", "switchMode", "[1]", "{\"billlistap\":{\"pageRows\":5}}");
			close("l11");
			// Restored, then closed with no page rows posted: the user's page rows are kept.
			for (String pageId : new String[] { "l11-again", "l11-third" }) {
				ListPages.open(pageId, "");
				IFormView view = DemoPages.view(pageId);
				assertEquals(5, ((BillList) view.getControl("billlistap")).getPageRow(), pageId);
				assertEquals("1", view.getPageCache().get("billlistap_filterMode"));
				close(pageId);
			}
		} finally {
			// Removed even on failure so later lists open without this user's setting.
			UserConfigServiceHelper.clearSetting(DemoMetadata.USER_ID, KEY);
		}
		// Both items have the key billno and the first one's text is used; "$" and "\" come out as
		// written, and #{org}, with no item, is left as it was.
		assertEquals("No. A$1\\2 of #{org}", ListModel.render("No. #{billno} of #{org}",
				Arrays.asList(item("billno", "A$1\\2"), item("billno", "other"))), "texts as written; unknown keys stay");
	}

	/** Closes the list and waits until its user config is stored. */
	private static void close(String pageId) throws InterruptedException {
		ListPages.call(pageId, "", "close", "[]", "{}");
		// The config is stored on threads named ListView; joining them lets the next open read it.
		// A thread started after this snapshot is not waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("ListView".equals(thread.getName())) {
				thread.join();
			}
		}
	}

	private static Map<String, Object> item(String key, String text) {
		Map<String, Object> item = new HashMap<>();
		item.put("key", key);
		item.put("text", text);
		return item;
	}
}
