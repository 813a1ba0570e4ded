/*
 * Tests send client requests to demo_edit pages and read back the tips the demo plugin adds for
 * each callback or event it receives. request posts a method and its arguments. tips joins the
 * tips into one text, each ending in a newline, so each assertion names the handler and the values
 * it got. One test covers plain callbacks, confirm answers, client-method answers and a timer
 * forwarded to a listening page. The other covers custom events that the controller handles itself
 * before the plugin sees them.
 */
package kd.bos.mvc.form;

import static kd.bos.mvc.DemoPages.params;
import static kd.bos.mvc.form.EditPages.request;
import static kd.bos.mvc.form.EditPages.tips;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoEditPlugin;
import kd.bos.form.ClientCallbackListener;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.DemoTest;

/** F6: the client's callbacks and events reach the listener or plugin registered for each. */
class ClientCallbackTest extends DemoTest {

	@Test
	void callbacksAndEventsReachThePlugin() {
		EditPages.open("demo_edit", "f6-root", null, "");
		// The listener page is a child of f6-root and asks for its timer events through the
		// listentimerElapsed parameter.
		EditPages.open("demo_edit", "f6-listener", "f6-root", ",\"listentimerElapsed\":true");
		// Without an argument the callback's parameter arrives as null; a map argument reaches the
		// plugin as JSON.
		assertEquals("clientCallBack ping null\n", tips(request("f6-root", "clientCallBack", "ping")));
		assertEquals("clientCallBack ping {\"a\":1}\n", tips(request("f6-root", "clientCallBack", "ping", Map.of("a", 1))));
		assertEquals("customEvent chart click {\"x\":1}\n", tips(request("f6-root", "customEvent", "chart", "click", "{\"x\":1}")));

		// The plugin asked the user to confirm, and called a method on the client; the answers come back.
		IFormView view = DemoPages.view("f6-root");
		// The plugin instance is taken from the view's plugin proxy so the listeners below can
		// point at it.
		DemoEditPlugin plugin = (DemoEditPlugin) view.<FormViewPluginProxy>getService(FormViewPluginProxy.class)
				.getPlugin(DemoEditPlugin.class.getName());
		view.showConfirm("Sure?", MessageBoxOptions.YesNo, new ConfirmCallBackListener("ask", plugin));
		assertEquals("ask", params(view.getActionResult(), "showConfirm").getJSONObject(0).getString("callBackId"));
		// afterConfirm carries the callback id, the answer index and a value; index 0 arrives as
		// Yes, together with the value kept.
		assertEquals("confirmCallBack ask Yes kept\n", tips(request("f6-root", "afterConfirm", "ask", 0, "kept")));
		// A client-method listener is found by its id in the page cache, so it is stored there as
		// JSON before the answer comes.
		view.getPageCache().put("where", JSON.toJSONString(new ClientCallbackListener("where", plugin)));
		assertEquals("clientMethodCallBack where true {\"city\":\"Xi'an\"}\n",
				tips(request("f6-root", "afterCallClientMethod", "where", Map.of("success", true, "result", Map.of("city", "Xi'an")))));

		// The root page's timer also reaches the page listening to it.
		JSONArray actions = request("f6-root", "timerElapsed");
		assertEquals("timerElapsed f6-root\n", tips(actions));
		JSONObject toListener = params(actions, "sendDynamicFormAction").getJSONObject(0);
		assertEquals("f6-listener", toListener.getString("pageId"));
		assertEquals("timerElapsed f6-listener\n", tips(toListener.get("actions")));
	}

	/** Custom events the controller handles itself: an upload's error result, and a light-analysis call without its control. */
	@Test
	void customEventsTheControllerRoutes() {
		EditPages.open("demo_edit", "f6-custom", null, "");
		// An upload's error result shows an error notification with its description and is still
		// passed on to the plugin.
		JSONArray actions = request("f6-custom", "customEvent", "upload", "uploadResultOfCommon", "{\"status\":\"error\",\"description\":\"Too big\"}");
		assertEquals("error", params(actions, "ShowNotificationMsg").getJSONObject(0).getString("type"));
		assertEquals("Too big\ncustomEvent upload uploadResultOfCommon {\"status\":\"error\",\"description\":\"Too big\"}\n", tips(actions));
		// A light-analysis refresh with no matching control reaches the plugin as the method name
		// and parameters taken from its JSON.
		actions = request("f6-custom", "customEvent", "qing", "QING_ANALYSIS_REFRESH", "{\"methodName\":\"refresh\",\"methodParams\":\"p1\"}");
		assertEquals("customEvent qing refresh p1\n", tips(actions));
	}
}
