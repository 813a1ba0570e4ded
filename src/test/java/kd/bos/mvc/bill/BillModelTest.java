/*
 * Tests BillModel calls that a plugin makes on an open demo bill. The first test chains load, a
 * sync after another save, copy, createNewData and push on one page, so each step starts from the
 * data the step before left behind. The second and third tests check how syncDataFromDB refreshes
 * entry fields: per row, and for a basedata field on an entity built and registered in code. The
 * last test checks that an unsaved bill is not synced and that a failed initializer stops load
 * with a KDBizException.
 */
package kd.bos.mvc.bill;

import static kd.bos.mvc.DemoPages.view;
import static kd.bos.mvc.bill.BillPages.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import demo.DemoMetadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.FormRoot;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.DemoTest;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** B4: the bill model API as a plugin calls it on an open bill. */
class BillModelTest extends DemoTest {

	@Test
	void loadSyncCopyCreatePushAndMainOrg() {
		Object pk1 = BillPages.storeBill("B4-0001");
		Object pk2 = BillPages.storeBill("B4-0002");
		open("b4-bill", "BillShowParameter", ",\"pkId\":\"" + pk1 + "\"");
		BillModel model = (BillModel) view("b4-bill").getModel();
		// The main org comes from the org of the stored bill, which BillPages sets to ORG_ID.
		assertEquals(DemoMetadata.ORG_ID, model.getMainOrgId());

		model.load(pk2);
		assertEquals("B4-0002", model.getValue("billno"));
		assertEquals(pk2, model.getPKValue());

		// Someone else stores a newer version of the bill: another number, no entry rows.
		DynamicObject newer = new DynamicObject(EntityMetadataCache.getDataEntityType("demo_bill"), pk2);
		newer.set("billno", "B4-0002-2");
		newer.set("totalamount", java.math.BigDecimal.ONE);
		BusinessDataServiceHelper.save(newer);
		// Only billno and qty are asked for. The newer stored version has no rows, so every entry
		// row goes, while totalamount keeps the page's 20.00 rather than the saved 1.
		model.syncDataFromDB(new ArrayList<>(Arrays.asList("billno", "qty")));
		assertEquals("B4-0002-2", model.getValue("billno"));
		assertEquals(0, model.getEntryRowCount("entryentity"), "rows gone from the database are removed");
		assertEquals(new java.math.BigDecimal("20.00"), model.getValue("totalamount"), "fields not asked for are kept");

		// The copy takes pk1's number and its single entry row but gets a new pk.
		model.copy(pk1, false);
		assertEquals("B4-0001", model.getValue("billno"));
		assertNotEquals(pk1, model.getPKValue());
		assertEquals(1, model.getEntryRowCount("entryentity"));

		// New data has no number or org yet and starts at status A.
		model.createNewData();
		assertNull(model.getValue("billno"));
		assertEquals("A", model.getValue("billstatus"));
		assertNull(model.getMainOrgId());

		// push installs the given object itself as the model's data entity, not a copy.
		model.push(newer);
		assertSame(newer, model.getDataEntity());
	}

	@Test
	void syncKeepsEachEntryRowApart() {
		DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("demo_bill"));
		bill.set("billno", "B4-0004");
		// Two rows with qty 5 and 7 are stored, then saved again after the page opened, this time
		// multiplied by ten.
		for (String qty : new String[] { "5", "7" }) {
			bill.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal(qty));
		}
		BusinessDataServiceHelper.save(bill);
		open("b4-rows", "BillShowParameter", ",\"pkId\":\"" + bill.getPkValue() + "\"");
		for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
			row.set("qty", ((BigDecimal) row.get("qty")).multiply(BigDecimal.TEN));
		}
		BusinessDataServiceHelper.save(bill);
		BillModel model = (BillModel) view("b4-rows").getModel();
		// A synced qty must land on its own row: 50 on row 0 and 70 on row 1, never swapped or
		// both taken from one row. compareTo ignores scale, so 50 and 50.00 both pass.
		model.syncDataFromDB(new ArrayList<>(Arrays.asList("qty")));
		assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) model.getValue("qty", 0)));
		assertEquals(0, new BigDecimal("70").compareTo((BigDecimal) model.getValue("qty", 1)));
	}

	/** An entry basedata field synced through a fixed-size key list: its id goes along without touching the list. */
	@Test
	void syncOfAnEntryBasedataFieldLeavesTheKeysAlone() {
		// Builds an entity in code: a bill b4_rows whose entry "rows" holds a currency basedata
		// field with its id kept under currency_id.
		LongProp rowId = new LongProp();
		rowId.setName("id");
		rowId.setPrimaryKey(true);
		BasedataProp currency = new BasedataProp();
		currency.setName("currency");
		currency.setBaseEntityId("bd_currency");
		currency.setComplexType(EntityMetadataCache.getDataEntityType("bd_currency"));
		currency.setRefIdPropName("currency_id");
		EntryType rowType = new EntryType("rows");
		rowType.addProperty(rowId);
		rowType.addProperty(currency);
		EntryProp rows = new EntryProp();
		rows.setName("rows");
		rows.setItemType(rowType);
		LongProp id = new LongProp();
		id.setName("id");
		id.setPrimaryKey(true);
		BillEntityType bill = new BillEntityType("b4_rows");
		bill.addProperty(id);
		bill.addProperty(rows);
		EntityMetadataCache.register(bill);
		FormConfig config = new FormConfig();
		config.setEntityTypeId("b4_rows");
		// The form config and root container let the page open on the new entity.
		FormMetadataCache.register("b4_rows", config, () -> new FormRoot("root"), null);
		// The view permission is granted to the demo user so that opening the page passes the
		// permission check that DemoPages.VIEW names.
		PermissionServiceHelper.grant(DemoMetadata.USER_ID, null, "b4_rows", DemoMetadata.VIEW);

		DynamicObject stored = new DynamicObject(bill);
		stored.getDynamicObjectCollection("rows").addNew();
		BusinessDataServiceHelper.save(stored);
		// DemoPages.open is used directly because BillPages.open always opens demo_bill.
		DemoPages.open("b4_rows", "b4-basedata", ",\"rootPageId\":\"b4-basedata\"" + DemoPages.VIEW + ",\"@type\":\"kd.bos.bill.BillShowParameter\",\"pkId\":\""
				+ stored.getPkValue() + "\"");
		stored.getDynamicObjectCollection("rows").get(0).set("currency",
				BusinessDataServiceHelper.loadSingle(DemoMetadata.CURRENCY_ID, EntityMetadataCache.getDataEntityType("bd_currency")));
		// The stored row gets a currency only after the page has loaded, so the page's row still
		// has none until the sync.
		BusinessDataServiceHelper.save(stored);
		// List.of is unmodifiable, so if the sync added currency_id to the key list it would
		// throw. The last assertion also checks the list is unchanged.
		List<String> keys = List.of("currency");
		((BillModel) view("b4-basedata").getModel()).syncDataFromDB(keys);
		assertEquals(DemoMetadata.CURRENCY_ID, ((DynamicObject) view("b4-basedata").getModel().getValue("currency", 0)).getPkValue());
		assertEquals(List.of("currency"), keys);
	}

	@Test
	void failedInitializerAndUnsavedSync() {
		Object pk = BillPages.storeBill("B4-0003");
		// Opened with no pkId, so the page holds a new, unsaved bill.
		open("b4-init", "BillShowParameter", "");
		BillModel model = (BillModel) view("b4-init").getModel();
		model.setValue("billno", "B4-NEW");
		model.syncDataFromDB(new ArrayList<>(Arrays.asList("billno")));
		assertEquals("B4-NEW", model.getValue("billno"), "an unsaved bill has nothing to sync");

		OperationResult failed = new OperationResult();
		failed.setSuccess(false);
		// When the initializer's result fails with no message, load throws with a fixed message.
		// Once a message is set, load throws with that message.
		assertEquals("调用初始化失败！", assertThrows(KDBizException.class, () -> model.load(pk, () -> failed)).getMessage());
		failed.setMessage("No rights on the bill.");
		assertEquals("No rights on the bill.", assertThrows(KDBizException.class, () -> model.load(pk, () -> failed)).getMessage());
	}
}
