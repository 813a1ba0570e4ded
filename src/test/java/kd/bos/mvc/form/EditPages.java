package kd.bos.mvc.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoHost;
import demo.DemoMetadata;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;

/** The form tests' host side: opens pages (demo_edit by default) and sends their requests through the demo host. */
final class EditPages {

	private EditPages() {
	}

	/** Opens the form as a page under the root (itself when root is null), with the show parameter's extra fields, and loads it. */
	static JSONArray open(String formId, String pageId, String root, String extra) {
		JSONObject config = JSON.parseObject(DemoHost.handle("open {\"formId\":\"" + formId + "\",\"pageId\":\"" + pageId
				+ "\",\"rootPageId\":\"" + (root == null ? pageId : root) + "\"" + (root == null ? "" : ",\"parentPageId\":\"" + root + "\"")
				+ ",\"permissionItemId\":\"" + DemoMetadata.VIEW + "\"" + extra + "}"));
		if (config.get("cancel") != null) {
			throw new IllegalStateException(config.toJSONString());
		}
		return request(pageId, "loadData");
	}

	/** One request on the page: the controller's method with its args. */
	static JSONArray request(String pageId, String method, Object... args) {
		return post(pageId, new JSONObject(), new JSONArray(), method, args);
	}

	/** A request that first posts the control states and the field states ({"k", "r", "v"} ...). */
	static JSONArray post(String pageId, JSONObject controlStates, JSONArray fieldStates, String method, Object... args) {
		JSONObject request = new JSONObject().fluentPut("key", "").fluentPut("methodName", method).fluentPut("args", args)
				.fluentPut("postData", new Object[] { controlStates, fieldStates });
		return JSON.parseArray(DemoHost.handle(pageId + " [" + request.toJSONString() + "]"));
	}

	/** A field state: key, row (null for a header field), value. */
	static JSONObject field(String key, Integer row, Object value) {
		return new JSONObject().fluentPut("k", key).fluentPut("r", row).fluentPut("v", value);
	}

	static IFormView view(String pageId) {
		return SessionManager.getCurrent().getView(pageId);
	}

	/** The parameters of each action named a, in order. */
	static JSONArray params(Object actions, String a) {
		JSONArray found = new JSONArray();
		for (Object action : JSON.parseArray(JSON.toJSONString(actions))) {
			if (a.equals(((JSONObject) action).getString("a"))) {
				found.addAll(((JSONObject) action).getJSONArray("p"));
			}
		}
		return found;
	}

	/** The last field state ("u") sent for the key, or null. */
	static JSONObject state(Object actions, String key) {
		JSONObject state = null;
		for (Object p : params(actions, "u")) {
			if (key.equals(((JSONObject) p).getString("k"))) {
				state = (JSONObject) p;
			}
		}
		return state;
	}

	/** The tips the page's plugin showed. */
	static String tips(Object actions) {
		StringBuilder tips = new StringBuilder();
		for (Object msg : params(actions, "ShowNotificationMsg")) {
			tips.append(((JSONObject) msg).getString("content")).append('\n');
		}
		return tips.toString();
	}
}
