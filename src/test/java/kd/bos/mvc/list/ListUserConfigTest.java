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
			ListPages.call("l11", "filtercontainerap", "switchMode", "[1]", "{\"billlistap\":{\"pageRows\":5}}");
			ListPages.call("l11", "", "close", "[]", "{}");
			for (int i = 0; i < 100 && UserConfigServiceHelper.getSetting(DemoMetadata.USER_ID, KEY) == null; i++) {
				Thread.sleep(50);
			}
			ListPages.open("l11-again", "");
			IFormView view = DemoPages.view("l11-again");
			assertEquals(5, ((BillList) view.getControl("billlistap")).getPageRow());
			assertEquals("1", view.getPageCache().get("billlistap_filterMode"));
		} finally {
			UserConfigServiceHelper.clearSetting(DemoMetadata.USER_ID, KEY);
		}
		assertEquals("No. A$1\\2 of #{org}", ListModel.render("No. #{billno} of #{org}",
				Arrays.asList(item("billno", "A$1\\2"), item("billno", "other"))), "texts as written; unknown keys stay");
	}

	private static Map<String, Object> item(String key, String text) {
		Map<String, Object> item = new HashMap<>();
		item.put("key", key);
		item.put("text", text);
		return item;
	}
}
