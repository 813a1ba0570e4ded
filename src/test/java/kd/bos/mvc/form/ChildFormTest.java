/*
 * Tests open demo_edit pages through EditPages, call showForm on their views with child show
 * parameters, and inspect the actions queued on each view. The first test follows a modal child
 * from opening to closing and checks that the data it returns reaches the parent plugin's close
 * callback. The second checks the action each show type produces. This includes a form parked for
 * the client in TempShowParamCache, and a tab sent to the home page when tile menus are on. child
 * builds each show parameter the same way, changing only the page id and the show type.
 */
package kd.bos.mvc.form;

import static kd.bos.mvc.DemoPages.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoEditPlugin;
import demo.DemoMetadata;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.DemoTest;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.TempShowParamCache;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** F4: a page opens a child form, and the child's close hands its data back to the parent's plugin. */
class ChildFormTest extends DemoTest {

	@Test
	void childClosedWithDataReachesTheParentPlugin() {
		EditPages.open("demo_edit", "f4-parent", null, "");
		IFormView parent = DemoPages.view("f4-parent");
		FormShowParameter child = child("f4-child", ShowType.Modal);
		// The callback names the parent plugin class and the action id pick. The plugin echoes
		// that id and the returned data as a tip, which is checked at the end.
		child.setCloseCallBack(new CloseCallBack(DemoEditPlugin.class.getName(), "pick"));
		parent.showForm(child);
		// The child's config carries the parent's page id so that the close can be routed back to
		// it.
		JSONObject config = params(parent.getActionResult(), "showForm").getJSONObject(0);
		assertEquals("f4-parent", config.getString("parentPageId"));
		assertEquals(ShowType.Modal.getValue(), config.getJSONObject("openStyle").getIntValue("showType"));

		EditPages.request("f4-child", "loadData");
		// The data set before closing is what the callback receives.
		DemoPages.view("f4-child").returnDataToParent("Bob");
		// Closing answers with closeWindow for the child and with a sendDynamicFormAction that
		// carries the parent's own actions, including the callback tip.
		JSONArray actions = EditPages.request("f4-child", "close");
		assertEquals("f4-child", params(actions, "closeWindow").getJSONObject(0).getString("pageId"));
		JSONObject toParent = params(actions, "sendDynamicFormAction").getJSONObject(0);
		assertEquals("f4-parent", toParent.getString("pageId"));
		assertEquals("closedCallBack pick Bob\n", EditPages.tips(toParent.get("actions")));
	}

	/** Each way of showing a form gives its action: new tab, in the current form, new window, by the client, tile tabs. */
	@Test
	void showTypesGiveTheirActions() {
		EditPages.open("home_page", "f4-home", null, "");
		// f4-page is opened under f4-home so that a tile tab has a home page to be sent to.
		EditPages.open("demo_edit", "f4-page", "f4-home", "");
		IFormView view = DemoPages.view("f4-page");
		view.showForm(child("f4-tab", ShowType.NewTabPage));
		assertEquals("f4-tab", params(view.getActionResult(), "showForm").getJSONObject(0).getString("pageId"));
		view.showForm(child("f4-in", ShowType.InCurrentForm));
		// Showing in the current form is checked through the title: the page's title is set to the
		// child form's title.
		assertEquals(Map.of("zh_CN", "Demo form"), params(view.getActionResult(), "setFormTitle").getJSONObject(0));
		view.showForm(child("f4-window", ShowType.NewWindow));
		assertEquals("f4-window", params(view.getActionResult(), "openWindow").getJSONObject(0).getString("pageId"));
		// A new window gets its form config kept in the child page's cache.
		assertNotNull(new PageCache("f4-window").get("formconfig"));

		FormShowParameter byClient = child("f4-client", ShowType.Modal);
		// With send-to-client set, only a cache id is queued for the client; the show parameter
		// stays on the server under that id.
		byClient.setSendToClient(true);
		view.showForm(byClient);
		// The client opens the form with the cache id; the host reads the show parameter back.
		FormShowParameter parked = TempShowParamCache.get(params(view.getActionResult(), "showFormByClient").getString(0));
		assertEquals("f4-page", parked.getParentPageId());
		assertEquals("f4-client", FormConfigFactory.createConfig(parked).get("pageId"));

		// The tile-menu setting is switched on only inside try and switched back in finally, so
		// other tests keep the default.
		SystemParamServiceHelper.setParameter("kd_svc_customerparam", "tile_menu_mode_enable", "true");
		try {
			FormShowParameter tile = child("f4-tile", ShowType.NewTabPage);
			// A tab aimed at _submaintab_ is resent to the home page as a showForm, with its
			// target key changed to tabap.
			tile.getOpenStyle().setTargetKey("_submaintab_");
			view.showForm(tile);
			JSONObject toHome = params(view.getActionResult(), "sendDynamicFormAction").getJSONObject(0);
			assertEquals("f4-home", toHome.getString("pageId"));
			JSONObject config = params(toHome.get("actions"), "showForm").getJSONObject(0);
			assertEquals("tabap", config.getJSONObject("openStyle").getString("targetKey"));
		} finally {
			SystemParamServiceHelper.setParameter("kd_svc_customerparam", "tile_menu_mode_enable", "false");
		}
	}

	/**
	 * Every child is demo_form with the view permission item set; only the page id and the show
	 * type differ.
	 */
	private static FormShowParameter child(String pageId, ShowType showType) {
		FormShowParameter child = new FormShowParameter();
		child.setFormId("demo_form");
		child.setPageId(pageId);
		child.setPermissionItemId(DemoMetadata.VIEW);
		child.getOpenStyle().setShowType(showType);
		return child;
	}
}
