package kd.bos.mvc.list;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoMetadata;
import kd.bos.mvc.DemoPages;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Requests to the demo host for the list tests: the sample bill list opened as the client opens it. */
final class ListPages {

	private ListPages() {
	}

	/** Opens demo_bill_list (extra: more show-parameter keys, starting with ",") and loads it; returns the answer. */
	static JSONArray open(String pageId, String extra) {
		return open("demo_bill_list", "demo_bill", pageId, extra);
	}

	/** Opens a list form of a bill form as a root page and loads it; returns the answer. */
	static JSONArray open(String formId, String billFormId, String pageId, String extra) {
		// Registers the demo metadata before opening, so the forms can be found.
		DemoMetadata.register();
		return DemoPages.open(formId, pageId, fields(billFormId, pageId, extra));
	}

	/** The show parameter's fields after the form and page ids of a list of the bill form opened as a root page. */
	static String fields(String billFormId, String pageId, String extra) {
		// extra comes last, after the list @type, so a caller can append keys such as a mobile
		// @type.
		return ",\"rootPageId\":\"" + pageId + "\",\"billFormId\":\"" + billFormId + "\"" + DemoPages.VIEW
				+ ",\"@type\":\"kd.bos.list.ListShowParameter\"" + extra;
	}

	/** One request to a page: method of the control key ("" = the controller) with args and control states. */
	static JSONArray call(String pageId, String key, String method, String args, String states) {
		// "[]": no field states.
		return call(pageId, key, method, args, states, "[]");
	}

	/** One request to a page, with control states and field states. */
	static JSONArray call(String pageId, String key, String method, String args, String states, String fields) {
		// Control states and field states go as one two-element array.
		return JSON.parseArray(DemoPages.send(pageId, key, method, args, "[" + states + "," + fields + "]"));
	}

	/** The arguments of the first action of that name (for a control method: its first argument). */
	static Object action(JSONArray actions, String name) {
		// Actions are scanned in order. A top-level action matches on "a" and gives its first
		// parameter; inside InvokeControlMethod, a method matches on methodname and gives its
		// first argument. Returns null when nothing matches.
		for (Object o : actions) {
			JSONObject action = (JSONObject) o;
			if (name.equals(action.getString("a"))) {
				return action.getJSONArray("p").get(0);
			}
			if ("InvokeControlMethod".equals(action.getString("a"))) {
				for (Object p : action.getJSONArray("p")) {
					if (name.equals(((JSONObject) p).getString("methodname"))) {
						return ((JSONObject) p).getJSONArray("args").get(0);
					}
				}
			}
		}
		return null;
	}

	/** A stored sample bill (the host fills the store); its pk. */
	static Object saveBill(String billNo, String amount, String status) {
		DemoMetadata.register();
		// The bill's org is the demo org loaded by ORG_ID.
		return DemoPages.store("demo_bill", null, "billno", billNo, "totalamount", new BigDecimal(amount), "billstatus", status,
				"org", BusinessDataServiceHelper.loadSingleFromCache(DemoMetadata.ORG_ID, "bos_org", null));
	}
}
