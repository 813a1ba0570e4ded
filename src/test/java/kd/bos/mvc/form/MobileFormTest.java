/*
 * Registers a mobile form, mb_form, with one plugin that logs each mobile event into a shared
 * list, together with city and administrative division rows. It then drives the page by named
 * calls through the demo host and compares the log and the view's state. registerMobileForm runs
 * once for the class. The list is cleared and mb-page is reopened and loaded before each test, so
 * each test sees only its own events. A posted city name resolves to a saved city's id, and a
 * disabled division for that id gives a current city id of 0 and clears the location.
 */
package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import demo.DemoHost;
import demo.DemoMetadata;
import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.DemoPages;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** F13: a mobile form's location, time zone, refresh, upload and page close, requested through the demo host. */
class MobileFormTest {

	/** What the mobile plugin was told, in order. */
	static final List<String> EVENTS = new ArrayList<>();

	/**
	 * Public and static, because the form config names it by class name.
	 */
	public static class MobilePlugin implements IFormPlugin {
		/**
		 * Left empty; every event carries the values the log needs.
		 */
		@Override
		public void setView(IFormView view) {
		}

		@Override
		public void locate(LocateEvent e) {
			// Logs city/cityId so the test can see the id the view resolved; a null location logs
			// "locate null".
			EVENTS.add("locate " + (e.getLocation() == null ? null : e.getLocation().getCity() + "/" + e.getLocation().getCityId()));
		}

		@Override
		public void timeZoneLocate(TimeZoneLocationEvent e) {
			// With no time zone posted this logs "timeZone " with nothing after it, as the second
			// test expects.
			EVENTS.add("timeZone " + e.getTimeZone());
		}

		@Override
		public void refreshData() {
			EVENTS.add("refresh");
		}

		@Override
		public void mobileUpload(UploadEvent e) {
			// The url list prints in brackets, so one url gives "upload [photo.png]".
			EVENTS.add("upload " + e.getUrls());
		}

		@Override
		public void afterMobilePageClose(EventObject e) {
			EVENTS.add("closed");
		}
	}

	@BeforeAll
	static void registerMobileForm() {
		DemoMetadata.register();
		// The entity has only its id, which is enough to open the page.
		MainEntityType entity = new MainEntityType("mb_form");
		entity.addProperty(property("id", Long.class, true));
		EntityMetadataCache.register(entity);
		FormConfig config = new FormConfig();
		config.setEntityTypeId("mb_form");
		// The mobileform model type is what makes the view a MobileFormView, which view() casts
		// to.
		config.setModelType("mobileform");
		config.setPlugins(new ArrayList<>(Arrays.asList(new Plugin(MobilePlugin.class.getName()))));
		FormMetadataCache.register("mb_form", config, () -> new FormRoot("root"), null);
		// Lets the demo user open mb_form through the host.
		PermissionServiceHelper.grant(DemoMetadata.USER_ID, null, "mb_form", DemoMetadata.VIEW);
		// Cities and their administrative divisions; Ningbo's division is disabled.
		DynamicObjectType city = type("bd_city", "name", "simplespell", "enable", "iscity");
		// Each division row reuses its city's id, so the division is found by the same id as the
		// city; row[3] is its enable flag, "1" for 330100 and "0" for 330200.
		DynamicObjectType division = type("bd_admindivision", "enable", "iscity");
		for (Object[] row : new Object[][] { { 330100L, "杭州", "hz", "1" }, { 330200L, "宁波", "nb", "0" } }) {
			BusinessDataServiceHelper.save(row(city, row[0], "name", row[1], "simplespell", row[2], "enable", "1", "iscity", "1"),
					row(division, row[0], "enable", row[3], "iscity", "1"));
		}
	}

	private static DynamicSimpleProperty property(String name, Class<?> type, boolean key) {
		DynamicSimpleProperty property = new DynamicSimpleProperty(name, type, null);
		property.setPrimaryKey(key);
		return property;
	}

	/**
	 * Every field other than id is a String, so the enable and iscity flags are stored as "1" and
	 * "0".
	 */
	private static DynamicObjectType type(String name, String... fields) {
		DynamicObjectType type = new DynamicObjectType(name);
		type.addProperty(property("id", Long.class, true));
		for (String field : fields) {
			type.addProperty(property(field, String.class, false));
		}
		return type;
	}

	/**
	 * Values come in name, value pairs; an odd count would throw at values[i + 1].
	 */
	private static DynamicObject row(DynamicObjectType type, Object id, Object... values) {
		DynamicObject row = new DynamicObject(type, id);
		for (int i = 0; i < values.length; i += 2) {
			row.set((String) values[i], values[i + 1]);
		}
		return row;
	}

	@BeforeEach
	void open() {
		DemoMetadata.register();
		EVENTS.clear();
		// A mobile show parameter that names the page as its own root.
		DemoHost.handle("open {\"@type\":\"kd.bos.form.MobileFormShowParameter\",\"formId\":\"mb_form\",\"pageId\":\"mb-page\",\"rootPageId\":\"mb-page\"}");
		// Loads the page before any test sends it events.
		call("loadData", "");
	}

	private static String call(String method, String arg) {
		// Returns the host's reply for the call; the tests here do not use it.
		return DemoPages.call("mb-page", method, arg);
	}

	private static MobileFormView view() {
		return (MobileFormView) DemoPages.view("mb-page");
	}

	@Test
	void mobileEventsReachThePluginWithTheirValues() {
		call("setLocation", "{\"city\":\"杭州市\",\"address\":\"West Lake\"}");
		call("setTimeZone", "{\"timezone\":\"Asia/Shanghai\"}");
		call("refreshData", "");
		call("upload", "[\"photo.png\"]");
		call("afterMobilePageClose", "");
		assertEquals(Arrays.asList("locate 杭州市/330100", "timeZone Asia/Shanghai", "refresh", "upload [photo.png]", "closed"), EVENTS);
		// The view keeps the id it resolved from the posted city, 330100.
		assertEquals(330100L, view().getCurrentCityId());

		view().locate();
		view().timeZoneLocate();
		// Direct calls on the view queue getLocation and getTimeZone client actions; the
		// serialized result holds exactly these two, in call order.
		assertEquals("[{\"p\":[[]],\"a\":\"getLocation\"},{\"p\":[{}],\"a\":\"getTimeZone\"}]", JSON.toJSONString(view().getActionResult()));
	}

	@Test
	void unknownCitiesKeepTheLocationAndDisabledOnesClearIt() {
		call("setLocation", "{\"city\":\"杭州\"}");
		call("setLocation", "{\"city\":\"\"}");
		// An empty or unknown city still reaches the plugin, but the location stays the one
		// resolved first, so all three log 330100.
		call("setLocation", "{\"city\":\"Atlantis\"}");
		call("setTimeZone", "{}");
		assertEquals(Arrays.asList("locate 杭州/330100", "locate 杭州/330100", "locate 杭州/330100", "timeZone "), EVENTS);

		call("setLocation", "{\"city\":\"宁波\"}");
		// The order of these asserts matters: the location still holds 330200 here, and only the
		// getCurrentCityId call that follows, finding the division disabled, returns 0 and clears
		// it.
		assertEquals("330200", view().getLocation().getCityId());
		assertEquals(0L, view().getCurrentCityId(), "its division is disabled");
		assertNull(view().getLocation(), "the location is cleared");
	}
}
