/*
 * Tests drive a mobile bill page and a bill view with no UI, then check the client actions each
 * one queues. Each test opens a page by id and fetches its view. It calls methods on the view and
 * reads the queued actions with getActionResult, turning them into JSON so params can pick out an
 * action's parameters by name. The mobile test also posts the client's answers through request,
 * and those answers reach a recording plugin. The Web API test drives the model and the save
 * operation directly, then reads the stored bill back.
 */
package kd.bos.mvc.bill;

import static kd.bos.mvc.DemoPages.params;
import static kd.bos.mvc.DemoPages.view;
import static kd.bos.mvc.bill.BillPages.open;
import static kd.bos.mvc.bill.BillPages.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoMetadata;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.events.LocateEvent;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.IFormView;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.DemoTest;
import kd.bos.mvc.form.IFormController;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** B6: the mobile bill page (location, time zone, operation result) and the headless Web API bill. */
class MobileBillTest extends DemoTest {

	/** A plugin of the page that keeps the location and time-zone events it receives. */
	static class Recorder implements IFormPlugin {
		/**
		 * Events are kept in arrival order. The test reads index 0 as the location event and index
		 * 1 as the time-zone event, so the two answers must be sent in that order.
		 */
		final List<EventObject> events = new ArrayList<>();

		/**
		 * Left empty because the recorder needs no view; it only keeps the events passed to it.
		 */
		@Override
		public void setView(IFormView view) {
		}

		@Override
		public void locate(LocateEvent e) {
			events.add(e);
		}

		@Override
		public void timeZoneLocate(TimeZoneLocationEvent e) {
			events.add(e);
		}
	}

	@Test
	void mobileBillLocatesAndShowsResults() {
		open("b6-mob", "MobileBillShowParameter", "");
		// assertInstanceOf both checks that the mobile show parameter produced a MobileBillView
		// and returns it typed, so the mobile-only methods below can be called.
		MobileBillView view = assertInstanceOf(MobileBillView.class, view("b6-mob"));
		Recorder recorder = new Recorder();
		// The recorder is added before the client's answers are sent, so it is among the plugins
		// those answers reach.
		view.addPlugin(recorder);
		// locate and timeZoneLocate only queue requests to the client; the events themselves
		// arrive later with the client's answers.
		view.locate();
		view.timeZoneLocate();
		// The action result is turned into JSON text and parsed back, so it can be searched as a
		// JSONArray.
		JSONArray actions = JSON.parseArray(JSON.toJSONString(view.getActionResult()));
		assertFalse(params(actions, "getLocation").isEmpty() || params(actions, "getTimeZone").isEmpty(), actions.toJSONString());
		// The client answers with setLocation and then setTimeZone, which fire the plugin's locate
		// and timeZoneLocate in that order.
		request("b6-mob", "", "setLocation", Collections.singletonMap("city", "Nowhere"));
		request("b6-mob", "", "setTimeZone", Collections.singletonMap("timezone", "+08:00"));
		assertInstanceOf(LocateEvent.class, recorder.events.get(0));
		assertEquals("+08:00", ((TimeZoneLocationEvent) recorder.events.get(1)).getTimeZone());

		OperationResult result = new OperationResult();
		// With a single error the expected result is a notification carrying its text, not a
		// confirm box; the next test covers several errors.
		result.addErrorInfo(new OperateErrorInfo("Bill number is empty.", ErrorLevel.Error, null));
		view.showOperationResult(result, "save");
		actions = JSON.parseArray(JSON.toJSONString(view.getActionResult()));
		assertEquals("Bill number is empty.", params(actions, "ShowNotificationMsg").getJSONObject(0).getString("content"));
	}

	@Test
	void severalMessagesAreNumberedSuccessesAreNotified() {
		open("b6-results", "MobileBillShowParameter", "");
		MobileBillView view = (MobileBillView) view("b6-results");
		OperationResult result = new OperationResult();
		result.addErrorInfo(new OperateErrorInfo("No number.", ErrorLevel.Error, null));
		result.addErrorInfo(new OperateErrorInfo("No org.", ErrorLevel.Error, null));
		view.showOperationResult(result, "save");
		// With two errors the messages go into one confirm, numbered 1、 and 2、, each ending in a
		// newline. The doubled backslash matches the escaped \n in the JSON text.
		JSONObject confirm = params(JSON.parseArray(JSON.toJSONString(view.getActionResult())), "showConfirm").getJSONObject(0);
		assertTrue(confirm.toJSONString().contains("1、No number.\\n2、No org.\\n"), confirm.toJSONString());

		result = new OperationResult();
		// A message with one successful key gives a success notification that carries the message
		// itself.
		result.setMessage("Saved.");
		result.getSuccessPkIds().add(1L);
		view.showOperationResult(result, "save");
		JSONObject notice = params(JSON.parseArray(JSON.toJSONString(view.getActionResult())), "ShowNotificationMsg").getJSONObject(0);
		assertEquals("success", notice.getString("type"));
		assertEquals("Saved.", notice.getString("content"));
		// A second key means two bills were saved; only the notification's type is checked here,
		// not its text.
		result.getSuccessPkIds().add(2L);
		view.showOperationResult(result, "save");
		notice = params(JSON.parseArray(JSON.toJSONString(view.getActionResult())), "ShowNotificationMsg").getJSONObject(0);
		assertEquals("success", notice.getString("type"), "two bills saved");
	}

	@Test
	void webApiBillRunsModelAndOperationsWithoutUi() {
		// The Web API view is built from a bare show parameter, with no page opened through the
		// demo host.
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_bill");
		parameter.setPageId("b6-webapi");
		BillViewForWebApi view = new BillViewForWebApi();
		view.initialize(parameter);
		((IFormController) view.getService(IFormController.class)).loadData();
		view.getModel().setValue("billno", "B6-0001");
		view.getModel().setValue("org", DemoMetadata.ORG_ID);
		// save runs on the view with no client. The first success key of its result is the saved
		// bill's primary key, used below to read the bill back from storage.
		OperationResult result = view.invokeOperation("save");
		Object pk = result.getSuccessPkIds().get(0);
		assertEquals("B6-0001", BusinessDataServiceHelper.loadSingle(pk, EntityMetadataCache.getDataEntityType("demo_bill")).getString("billno"));
		String actions = JSON.toJSONString(view.getActionResult());
		// A view with no UI queues no field-enable or field-tip actions, but it still reports the
		// form status.
		assertFalse(actions.contains("setEnable") || actions.contains("showFieldTips"), "no UI push " + actions);
		assertTrue(actions.contains("setFormStatus"), actions);
	}
}
