package kd.bos.mvc.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.DemoPages;

/** The form tests' host side: opens pages (demo_edit by default) and sends their requests through the demo host. */
final class EditPages {

	private EditPages() {
	}

	/** Opens the form as a page under the root (itself when root is null), with the show parameter's extra fields, and loads it. */
	static JSONArray open(String formId, String pageId, String root, String extra) {
		// The page is its own root when root is null, and it gets a parentPageId only when a root
		// is given. For example, open(f, "p", "r", "") sends rootPageId "r" and parentPageId "r".
		// The extra fields follow DemoPages.VIEW as they stand, so they must start with a comma.
		return DemoPages.open(formId, pageId, ",\"rootPageId\":\"" + (root == null ? pageId : root) + "\""
				+ (root == null ? "" : ",\"parentPageId\":\"" + root + "\"") + DemoPages.VIEW + extra);
	}

	/** One request on the page: the controller's method with its args. */
	static JSONArray request(String pageId, String method, Object... args) {
		// No control states and no field states are posted before the call.
		return post(pageId, new JSONObject(), new JSONArray(), method, args);
	}

	/** A request that first posts the control states and the field states ({"k", "r", "v"} ...). */
	static JSONArray post(String pageId, JSONObject controlStates, JSONArray fieldStates, String method, Object... args) {
		return DemoPages.post(pageId, controlStates, fieldStates, "", method, args);
	}

	/** A field state: key, row (null for a header field), value. */
	static JSONObject field(String key, Integer row, Object value) {
		return new JSONObject().fluentPut("k", key).fluentPut("r", row).fluentPut("v", value);
	}

	/** The last field state ("u") sent for the key, or null. */
	static JSONObject state(Object actions, String key) {
		JSONObject state = null;
		// The loop runs through every "u" action, so a later state for the key replaces an earlier
		// one.
		for (Object p : DemoPages.params(actions, "u")) {
			if (key.equals(((JSONObject) p).getString("k"))) {
				state = (JSONObject) p;
			}
		}
		return state;
	}

	/** The tips the page's plugin showed. */
	static String tips(Object actions) {
		StringBuilder tips = new StringBuilder();
		for (Object msg : DemoPages.params(actions, "ShowNotificationMsg")) {
			// Each tip ends with a newline. With no notifications the result is the empty string.
			tips.append(((JSONObject) msg).getString("content")).append('\n');
		}
		return tips.toString();
	}
}
