package kd.bos.mvc.bill;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoMetadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mvc.DemoPages;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The bill tests' host side: stores a bill of their own, opens demo_bill pages and sends their requests. */
final class BillPages {

	private BillPages() {
	}

	/** Stores a new demo_bill (org 100, status A, one entry row) that no other test opens; returns its pk. */
	static Object storeBill(String billNo) {
		DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("demo_bill"));
		bill.set("billno", billNo);
		// The org field takes the loaded bos_org object, not the bare id.
		bill.set("org", BusinessDataServiceHelper.loadSingle(DemoMetadata.ORG_ID, EntityMetadataCache.getDataEntityType("bos_org")));
		bill.set("totalamount", new BigDecimal("20.00"));
		bill.set("billstatus", "A");
		// One row whose amount 20.00 equals totalamount.
		DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
		row.set("qty", new BigDecimal("2"));
		row.set("amount", new BigDecimal("20.00"));
		BusinessDataServiceHelper.save(bill);
		return bill.getPkValue();
	}

	/** Opens demo_bill (or another show parameter type) as a root page, with the show parameter's extra fields, and loads it. */
	static JSONArray open(String pageId, String type, String extra) {
		// For example, type BillShowParameter sends "@type":"kd.bos.bill.BillShowParameter",
		// rootPageId equals the page id, and VIEW asks for the view permission item.
		return DemoPages.open("demo_bill", pageId, ",\"rootPageId\":\"" + pageId + "\"" + DemoPages.VIEW + ",\"@type\":\"kd.bos.bill." + type + "\""
				+ extra);
	}

	/** One client request on the page: the method of the control (key "" = the controller) with its args. */
	static JSONArray request(String pageId, String key, String method, Object... args) {
		// No field states, and empty control states.
		return post(pageId, new JSONArray(), key, method, args);
	}

	/** A request that first posts the field states ({"k": key, "v": value} ...). */
	static JSONArray post(String pageId, JSONArray fieldStates, String key, String method, Object... args) {
		return DemoPages.post(pageId, new JSONObject(), fieldStates, key, method, args);
	}

	static JSONArray fields(Object... keysAndValues) {
		JSONArray states = new JSONArray();
		// Arguments come in key/value pairs: fields("billno", "x") gives [{"k":"billno","v":"x"}].
		// An odd count throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			states.add(new JSONObject().fluentPut("k", keysAndValues[i]).fluentPut("v", keysAndValues[i + 1]));
		}
		return states;
	}
}
