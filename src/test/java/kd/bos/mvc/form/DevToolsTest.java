/*
 * Tests call the developer tools on demo pages and check the form, window or URL each tool opens,
 * or the message it refuses with. registerTools runs once. It creates and fills the design tables,
 * registers the tool forms, a form dt_script with a script plugin, and design records, and grants
 * rights to the demo user and to VIEW_ONLY. Before each test, dt_script is opened as root page
 * dt-root with demo_form as its child dt-plain, and both are loaded. The system properties the
 * tests set are cleared afterwards. message switches the user and one property around a single
 * call, then restores both and resets the demo context.
 */
package kd.bos.mvc.form;

import static kd.bos.mvc.DemoPages.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import demo.DemoHost;
import demo.DemoMetadata;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.FormRoot;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** F8: the developer tools, requested on a page through the demo host. */
class DevToolsTest {

	/** A user granted nothing. */
	private static final String NO_RIGHTS = "1099";

	/** A user who may only view demo_form. */
	private static final long VIEW_ONLY = 1098L;

	@BeforeAll
	static void registerTools() {
		DemoMetadata.register();
		// The insert values below follow this column order, with nulls for the columns left unset.
		String columns = "(FID varchar(36), FNumber varchar(80), fisv varchar(20), fmasterid varchar(36), FMODELTYPE varchar(40), FEntityId varchar(36), FInheritPath varchar(200), ftype varchar(2))";
		DB.execute(DBRoute.meta, "create table if not exists T_META_FORMDESIGN " + columns);
		DB.execute(DBRoute.meta, "create table if not exists T_META_FORMDESIGN_L (FID varchar(36), FLOCALEID varchar(10), FNAME varchar(80))");
		// The design row's FID and FEntityId are both DT1; the designer test expects this id in
		// the custom params.
		DB.execute(DBRoute.meta, "insert into T_META_FORMDESIGN values (?, ?, null, null, ?, ?, null, ?)", "DT1", "dt_script", "DynamicFormModel", "DT1", "0");
		DB.execute(DBRoute.meta, "insert into T_META_FORMDESIGN_L values (?, ?, ?)", "DT1", "zh_CN", "Script form");
		// Each tool form gets a config and a view right for the demo user. A _list form is
		// registered as a list model on the entity named without that suffix.
		for (String formId : new String[] { "ide_formdesigner", "bos_devpn_formdesign", "cts_word_entry_modify", "bos_devp_scriptoperatelog", "bos_devp_scriptoperatelog_list" }) {
			FormConfig config = new FormConfig();
			config.setEntityTypeId(formId.replace("_list", ""));
			config.setModelType(formId.endsWith("_list") ? "list" : null);
			FormMetadataCache.register(formId, config, null, null);
			PermissionServiceHelper.grant(DemoMetadata.USER_ID, null, formId, DemoMetadata.VIEW);
		}
		// A form with a script plugin, and the design records of the forms used here.
		MainEntityType entity = new MainEntityType("dt_script");
		entity.addProperty(id(Long.class));
		EntityMetadataCache.register(entity);
		FormConfig config = new FormConfig();
		config.setEntityTypeId("dt_script");
		// This plugin makes dt_script a form with a script plugin, which the debugger requires;
		// dt-plain's form has none, so the debugger refuses it.
		Plugin script = new Plugin("dt_script.js");
		script.setType(1);
		config.setPlugins(new ArrayList<>(Arrays.asList(script)));
		FormMetadataCache.register("dt_script", config, () -> new FormRoot("root"), null);
		DynamicObjectType formMeta = new DynamicObjectType("bos_formmeta");
		formMeta.addProperty(id(String.class));
		formMeta.addProperty(new DynamicSimpleProperty("number", String.class, null));
		formMeta.addProperty(new DynamicSimpleProperty("modeltype", String.class, null));
		// Each saved record carries the form's number and model type; the designer test reads
		// DynamicFormModel back as modeltype.
		for (String formId : new String[] { "dt_script", "demo_form" }) {
			DynamicObject design = new DynamicObject(formMeta, "meta_" + formId);
			design.set("number", formId);
			design.set("modeltype", "DynamicFormModel");
			BusinessDataServiceHelper.save(design);
		}
		AppMetadataCache.register(new AppInfo("dt_devportal", "devportal"));
		PermissionServiceHelper.grant(DemoMetadata.USER_ID, null, "dt_script", DemoMetadata.VIEW);
		// The demo user gets a right inside the dt_devportal app, which the debugger asks for.
		// VIEW_ONLY's right lies outside that app, so the debugger refuses that user.
		PermissionServiceHelper.grant(DemoMetadata.USER_ID, "dt_devportal", "bos_devportal_bizapplist", "4715a0df000000ac");
		PermissionServiceHelper.grant(VIEW_ONLY, null, "demo_form", DemoMetadata.VIEW);
		// The rename tool's right is granted on cts_termword_list in the bos app.
		PermissionServiceHelper.grant(DemoMetadata.USER_ID, "bos", "cts_termword_list", DemoMetadata.VIEW);
	}

	private static DynamicSimpleProperty id(Class<?> type) {
		DynamicSimpleProperty id = new DynamicSimpleProperty("id", type, null);
		id.setPrimaryKey(true);
		return id;
	}

	@BeforeEach
	void open() {
		DemoMetadata.register();
		// Script debugging is on and the context URL is set by default; message changes properties
		// for a single call, and reset clears them.
		System.setProperty("script.debug.enabled", "true");
		System.setProperty("domain.contextUrl", "http://this.host/ierp");
		DemoHost.handle("open {\"formId\":\"dt_script\",\"pageId\":\"dt-root\",\"rootPageId\":\"dt-root\"}");
		DemoHost.handle("open {\"formId\":\"demo_form\",\"pageId\":\"dt-plain\",\"rootPageId\":\"dt-root\",\"parentPageId\":\"dt-root\"}");
		// Both pages are loaded before any tool is called.
		call("dt-root", "loadData", "");
		call("dt-plain", "loadData", "");
	}

	@AfterEach
	void reset() {
		// Each property a test may set is cleared, so the next test starts again from the
		// defaults.
		for (String key : new String[] { "script.debug.enabled", "domain.contextUrl", "env.deploying", "open.url.param.check" }) {
			System.clearProperty(key);
		}
	}

	/** The parameter of the first action of that name. */
	private static JSONObject param(String actions, String name) {
		return (JSONObject) first(actions, name);
	}

	/**
	 * Returns the first parameter of the first action with that name, or fails the test with the
	 * whole answer text when none is found.
	 */
	private static Object first(String actions, String name) {
		for (Object action : JSON.parseArray(actions)) {
			if (name.equals(((JSONObject) action).getString("a"))) {
				return ((JSONObject) action).getJSONArray("p").get(0);
			}
		}
		throw new AssertionError("no " + name + " in " + actions);
	}

	@Test
	void toolsOpenTheirFormsForAUserWithTheRight() {
		JSONObject designer = param(call("dt-root", "showDesigner", "\"dt_script\""), "openWindow");
		assertEquals("ide_formdesigner", designer.getString("formId"));
		// The designer opens in a window carrying the design record's id and model type.
		assertEquals("DT1", designer.getJSONObject("customParams").getString("id"));
		assertEquals("DynamicFormModel", designer.getString("modeltype"));

		String url = (String) first(call("dt-root", "showKDebugger", "\"dt-root\""), "openUrl");
		assertTrue(url.startsWith("http://this.host/ierp/devtools/debug-page/?pageId="), url);
		// The page id after the = names a page whose cache holds the form config the debug page
		// will read.
		assertNotNull(new PageCache(url.substring(url.indexOf('=') + 1)).get("formconfig"), "config kept for the debug page");

		JSONObject log = param(call("dt-root", "showScriptOperateLog", "\"dt-root\""), "showForm");
		assertEquals("bos_devp_scriptoperatelog_list", log.getString("formId"));
		ListShowParameter logPage = (ListShowParameter) SessionManager.getCurrent().getFormShowParameter(log.getString("pageId"));
		// The log list is filtered by the current session's value.
		assertEquals("demo_session", logPage.getListFilterParameter().getQFilters().get(0).getValue());

		JSONObject rename = param(call("dt-root", "showQuickRename", "\"demo_form\""), "showForm");
		assertEquals("cts_word_entry_modify", rename.getString("formId"));
		assertEquals("demo_form", rename.getJSONObject("customParams").getString("formId"));
	}

	@Test
	void toolsRefuseWithoutRightOrWhenSwitchedOff() {
		// Each call sets at most one property. A debug switch set to false, a page without a
		// script plugin and a deploying platform each give their own message.
		assertEquals("系统默认禁用脚本调试", message(null, "showKDebugger", "\"dt-plain\"", "script.debug.enabled", "false"));
		assertEquals("该表单页面没有脚本插件，无需进行脚本调试！", message(null, "showKDebugger", "\"dt-plain\"", null, null));
		assertEquals("平台正在进行系统升级，请稍后再试。", message(null, "showDesigner", "\"dt_script\"", "env.deploying", "true"));
		// pc_main_console gives no action at all.
		assertEquals("[]", call("dt-plain", "showQuickRename", "\"pc_main_console\""));
		// With the URL parameter check on, the designer opens bos_devpn_formdesign instead; reset
		// clears the property afterwards.
		System.setProperty("open.url.param.check", "true");
		assertEquals("bos_devpn_formdesign", param(call("dt-plain", "showDesigner", "\"dt_script\""), "openWindow").getString("formId"));

		// As a user granted nothing, each tool refuses with a message about rights.
		assertEquals("没有设计器权限，请添加权限后再试。", message(NO_RIGHTS, "showDesigner", "\"dt_script\"", null, null));
		assertEquals("无开发平台应用权限。", message(NO_RIGHTS, "showKDebugger", "\"dt-plain\"", null, null));
		assertEquals("无开发平台应用权限。", message(String.valueOf(VIEW_ONLY), "showKDebugger", "\"dt-plain\"", null, null), "a right outside the app");
		assertEquals("没有\"术语重命名\"的“查询”权限，请添加权限后再试。", message(NO_RIGHTS, "showQuickRename", "\"demo_form\"", null, null));
	}

	/** The message a tool shows on the plain page, called as that user and with that system property. */
	private static String message(String userId, String method, String arg, String property, String value) {
		// setProperty returns the previous value, which is restored after the call; a property
		// that had no previous value is cleared instead.
		String old = property == null ? null : System.setProperty(property, value);
		if (userId != null) {
			RequestContext.get().setUserId(userId);
		}
		String actions = call("dt-plain", method, arg);
		if (old != null) {
			System.setProperty(property, old);
		} else if (property != null) {
			System.clearProperty(property);
		}
		// Resets the request context so a user set above does not carry over to later calls.
		DemoMetadata.setContext();
		return param(actions, "showMessage").getString("msg");
	}
}
