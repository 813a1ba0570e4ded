package kd.bos.mvc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoHost;
import demo.DemoMetadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;

/** The tests' side of the demo host: pages opened and requested through DemoHost.handle as the client does, and their answers read. */
public final class DemoPages {

	/** The show parameter's field of the "view" permission item, after another field. */
	public static final String VIEW = ",\"permissionItemId\":\"" + DemoMetadata.VIEW + "\"";

	private DemoPages() {
	}

	/** Opens the form as the page (fields: the show parameter's further fields, each starting with ","); the page's config. */
	public static JSONObject config(String formId, String pageId, String fields) {
		// The request is "open " followed by the show parameter as JSON. Ids and fields are pasted
		// in unescaped, so they must keep the JSON valid.
		return JSON.parseObject(DemoHost.handle("open {\"formId\":\"" + formId + "\",\"pageId\":\"" + pageId + "\"" + fields + "}"));
	}

	/** Opens the page as config does, fails when the host cancels it, and loads it; the answer to loadData. */
	public static JSONArray open(String formId, String pageId, String fields) {
		JSONObject config = config(formId, pageId, fields);
		// The exception carries the whole config.
		if (config.get("cancel") != null) {
			throw new IllegalStateException(config.toJSONString());
		}
		return JSON.parseArray(call(pageId, "loadData", ""));
	}

	/** One request: the method of the control key ("" = the controller) with its args and post data, as JSON; the answer as JSON. */
	public static String send(String pageId, String key, String method, String args, String postData) {
		// Request format: page id, a space, then a JSON array holding one request. args and
		// postData must already be JSON.
		return DemoHost.handle(pageId + " [{\"key\":\"" + key + "\",\"methodName\":\"" + method + "\",\"args\":" + args
				+ ",\"postData\":" + postData + "}]");
	}

	/** A request that posts no control or field states. */
	public static String send(String pageId, String key, String method, String args) {
		// Post data is an empty control-state object and an empty field-state array.
		return send(pageId, key, method, args, "[{},[]]");
	}

	/** A request of the controller's method that posts nothing; args: the JSON of the args, without the brackets. */
	public static String call(String pageId, String method, String args) {
		// For example, call(p, "loadData", "") sends args [].
		return send(pageId, "", method, "[" + args + "]");
	}

	/** A request with its args as objects that first posts the control states and the field states; the answer's actions. */
	public static JSONArray post(String pageId, JSONObject controlStates, JSONArray fieldStates, String key, String method, Object... args) {
		// Post data is the pair [controlStates, fieldStates].
		return JSON.parseArray(send(pageId, key, method, JSON.toJSONString(args), JSON.toJSONString(new Object[] { controlStates, fieldStates })));
	}

	public static IFormView view(String pageId) {
		return SessionManager.getCurrent().getView(pageId);
	}

	/** The parameters of each action named a, in order. */
	public static JSONArray params(Object actions, String a) {
		JSONArray found = new JSONArray();
		// The JSON round trip accepts a JSONArray, a List or a view's action result alike. Each
		// action needs "a" and a "p" array, and matching "p" arrays are flattened: [x] and [y]
		// give [x, y].
		for (Object action : JSON.parseArray(JSON.toJSONString(actions))) {
			if (a.equals(((JSONObject) action).getString("a"))) {
				found.addAll(((JSONObject) action).getJSONArray("p"));
			}
		}
		return found;
	}

	/** Stores an object of the entity (pk null: a new one) with the fields' values; its pk. */
	public static Object store(String entity, Object pk, Object... fieldsAndValues) {
		return DemoMetadata.store(new DynamicObject(EntityMetadataCache.getDataEntityType(entity), pk), fieldsAndValues).getPkValue();
	}
}
