package kd.bos.mvc.bill;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoHost;
import demo.DemoMetadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The bill tests' host side: stores a bill of their own, opens demo_bill pages and sends their requests. */
final class BillPages {

	private BillPages() {
	}

	/** Stores a new demo_bill (org 100, status A, one entry row) that no other test opens; returns its pk. */
	static Object storeBill(String billNo) {
		DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("demo_bill"));
		bill.set("billno", billNo);
		bill.set("org", BusinessDataServiceHelper.loadSingle(DemoMetadata.ORG_ID, EntityMetadataCache.getDataEntityType("bos_org")));
		bill.set("totalamount", new BigDecimal("20.00"));
		bill.set("billstatus", "A");
		DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
		row.set("qty", new BigDecimal("2"));
		row.set("amount", new BigDecimal("20.00"));
		BusinessDataServiceHelper.save(bill);
		return bill.getPkValue();
	}

	/** Opens demo_bill (or another show parameter type) as a root page, with the show parameter's extra fields, and loads it. */
	static JSONArray open(String pageId, String type, String extra) {
		JSONObject config = JSON.parseObject(DemoHost.handle("open {\"formId\":\"demo_bill\",\"pageId\":\"" + pageId + "\",\"rootPageId\":\""
				+ pageId + "\",\"permissionItemId\":\"" + DemoMetadata.VIEW + "\",\"@type\":\"kd.bos.bill." + type + "\"" + extra + "}"));
		if (config.get("cancel") != null) {
			throw new IllegalStateException(config.toJSONString());
		}
		return request(pageId, "", "loadData");
	}

	/** One client request on the page: the method of the control (key "" = the controller) with its args. */
	static JSONArray request(String pageId, String key, String method, Object... args) {
		return post(pageId, new JSONArray(), key, method, args);
	}

	/** A request that first posts the field states ({"k": key, "v": value} ...). */
	static JSONArray post(String pageId, JSONArray fieldStates, String key, String method, Object... args) {
		JSONObject request = new JSONObject();
		request.put("key", key);
		request.put("methodName", method);
		request.put("args", args);
		request.put("postData", new Object[] { new JSONObject(), fieldStates });
		return JSON.parseArray(DemoHost.handle(pageId + " [" + request.toJSONString() + "]"));
	}

	static JSONArray fields(Object... keysAndValues) {
		JSONArray states = new JSONArray();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			states.add(new JSONObject().fluentPut("k", keysAndValues[i]).fluentPut("v", keysAndValues[i + 1]));
		}
		return states;
	}

	static IFormView view(String pageId) {
		return SessionManager.getCurrent().getView(pageId);
	}

	/** The parameters of each action named a, in order. */
	static JSONArray params(JSONArray actions, String a) {
		JSONArray found = new JSONArray();
		for (Object action : actions) {
			if (a.equals(((JSONObject) action).getString("a"))) {
				found.addAll(((JSONObject) action).getJSONArray("p"));
			}
		}
		return found;
	}
}
