/*
 * Tests demo_bill pages with bill-type layout switched on through a system property. For a new
 * bill, changing the bill type recreates the data with the new type's defaults. The new type's
 * visibility, enable and must-input rules are sent under billtype_policy, and the old type's rules
 * are undone. A stored bill keeps its data, a page opened with disableBillType ignores a type
 * change, and an unregistered type id fails with an error code.
 */
package kd.bos.mvc.bill;

import static kd.bos.mvc.DemoPages.params;
import static kd.bos.mvc.DemoPages.view;
import static kd.bos.mvc.bill.BillPages.fields;
import static kd.bos.mvc.bill.BillPages.open;
import static kd.bos.mvc.bill.BillPages.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import demo.DemoMetadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

/** B5: in bill-type layout, a new bill takes the default type's defaults; changing the type reloads the data and the view follows its rules. */
class BillTypeTest {

	/**
	 * Does not extend DemoTest, so the metadata is registered here before the property is set.
	 */
	@BeforeEach
	void register() {
		DemoMetadata.register();
		System.setProperty("layout.billtype", "true");
	}

	/**
	 * Clearing the property keeps later tests on scheme layout.
	 */
	@AfterEach
	void layoutBySchemeAgain() {
		System.clearProperty("layout.billtype");
	}

	@Test
	void viewFollowsTheBillType() {
		assertEquals(DemoMetadata.BILLTYPE_STD, BillTypeApHelper.getDefaultBillTypeId("demo_bill"));
		open("b5-bill", "BillShowParameter", "");
		// A new bill gets its billno default from the default type, STD.
		assertEquals("STD-", view("b5-bill").getModel().getValue("billno"), "the default bill type's default");

		JSONArray actions = post("b5-bill", fields("billtype", DemoMetadata.BILLTYPE_RUSH), "", "updateValue");
		assertEquals("RUSH-", view("b5-bill").getModel().getValue("billno"), "new data with the new type's defaults");
		assertEquals(DemoMetadata.BILLTYPE_RUSH, ((DynamicObject) view("b5-bill").getModel().getValue("billtype")).getPkValue());
		String text = actions.toJSONString();
		assertTrue(params(actions, "setVisible").contains(JSON.parseObject("{\"policy\":\"billtype_policy\",\"visible\":false,\"keys\":[\"billdate\"]}")), text);
		assertTrue(params(actions, "setEnable").contains(JSON.parseObject("{\"policy\":\"billtype_policy\",\"enable\":false,\"keys\":[\"billno\"]}")), text);
		// The RUSH type makes totalamount must-input, sent as "mi":true.
		assertTrue(text.contains("totalamount") && text.contains("\"mi\":true"), text);

		// The org is changed first, to show that recreating the data for a new type keeps an org
		// the user already set.
		post("b5-bill", fields("org", DemoMetadata.SETTLE_ORG_ID), "", "updateValue");
		actions = post("b5-bill", fields("billtype", DemoMetadata.BILLTYPE_STD), "", "updateValue");
		assertEquals("STD-", view("b5-bill").getModel().getValue("billno"));
		assertEquals(DemoMetadata.SETTLE_ORG_ID, ((DynamicObject) view("b5-bill").getModel().getValue("org")).getPkValue(), "the org set is kept");
		text = actions.toJSONString();
		assertTrue(params(actions, "setVisible").contains(JSON.parseObject("{\"policy\":\"billtype_policy\",\"visible\":true,\"keys\":[\"billdate\"]}")), text);
		assertTrue(params(actions, "setEnable").contains(JSON.parseObject("{\"policy\":\"billtype_policy\",\"enable\":true,\"keys\":[\"billno\"]}")), text);
		// Switching back to STD undoes RUSH's rules: billdate is shown, billno enabled and
		// totalamount no longer must-input.
		assertTrue(text.contains("\"mi\":false"), "the old type's rules are undone " + text);
	}

	@Test
	void storedBillKeepsItsDataDisabledTypeIsIgnoredUnknownTypeFails() {
		Object pk = BillPages.storeBill("B5-0001");
		open("b5-stored", "BillShowParameter", ",\"pkId\":\"" + pk + "\"");
		JSONArray actions = post("b5-stored", fields("billtype", DemoMetadata.BILLTYPE_RUSH), "", "updateValue");
		// A stored bill is not recreated on a type change, so its number stays.
		assertEquals("B5-0001", view("b5-stored").getModel().getValue("billno"), "stored data is not recreated");
		assertTrue(actions.toJSONString().contains("\"mi\":true"), "the type's must-input holds in every status " + actions);
		// RUSH's must-input still holds for the stored bill, but its visibility rule is applied
		// only to new bills, so no setVisible is sent.
		assertTrue(params(actions, "setVisible").isEmpty(), "its visibility rules are for new bills");

		// With the custom parameter disableBillType the type change is ignored: the data keeps
		// STD's default and no billtype_policy action is sent.
		open("b5-disabled", "BillShowParameter", ",\"customParams\":{\"disableBillType\":true}");
		actions = post("b5-disabled", fields("billtype", DemoMetadata.BILLTYPE_RUSH), "", "updateValue");
		assertEquals("STD-", view("b5-disabled").getModel().getValue("billno"));
		assertFalse(actions.toJSONString().contains("billtype_policy"), actions.toJSONString());

		// Asking the defaults of type id 4242 is expected to throw KDException with error code
		// BillTypeApHelper_01.
		KDException error = assertThrows(KDException.class, () -> BillTypeApHelper.getBillTypeDefValue(4242L));
		assertEquals("BillTypeApHelper_01", error.getErrorCode().getCode());
	}
}
