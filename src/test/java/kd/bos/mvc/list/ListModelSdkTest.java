/*
 * Builds an entity type in code with a reference to demo_bill and registers it. It then saves one
 * such bill pointing at a stored demo_bill and uses ListModel, QueryBuilderFactory and
 * ListDataProvider on it directly. Both bills are deleted in finally, the referencing one first.
 */
package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import demo.DemoMetadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The list model and query builder as a plugin uses them on its own (no list control, no list context). */
class ListModelSdkTest {

	private static BillEntityType refBillType() {
		BillEntityType type = new BillEntityType("demo_refbill");
		// The primary key maps to BIGINT with 0 as its default.
		DynamicSimpleProperty id = new DynamicSimpleProperty("id", Long.class, 0L);
		id.setPrimaryKey(true);
		id.setDbType(Types.BIGINT);
		TextProp billNo = new TextProp();
		billNo.setName("billno");
		RefBillProp source = new RefBillProp();
		source.setName("srcbill");
		source.setComplexType(EntityMetadataCache.getDataEntityType("demo_bill"));
		DynamicSimpleProperty sourceId = new DynamicSimpleProperty("srcbill_id", Long.class, 0L);
		// The reference keeps the referenced bill's id in the separate property srcbill_id, which
		// the test reads back through getRefIdPropName.
		source.setRefIdProp(sourceId);
		source.setRefIdPropName("srcbill_id");
		AmountProp amount = new AmountProp();
		amount.setName("amount");
		// The two id properties are added before the text, reference and amount properties.
		for (DynamicSimpleProperty p : Arrays.asList(id, sourceId)) {
			type.addProperty(p);
		}
		type.addProperty(billNo);
		type.addProperty(source);
		type.addProperty(amount);
		// Registering makes the type findable under demo_refbill, the name that
		// ListModel.setEntityId and delete use.
		EntityMetadataCache.register(type);
		return type;
	}

	@Test
	void ownListModelAndQueryBuilderWork() {
		DemoMetadata.register();
		BillEntityType type = refBillType();
		DynamicObject bill = new DynamicObject(type);
		bill.set("billno", "R-1");
		bill.set("amount", new BigDecimal("4.50"));
		Object sourcePk = ListPages.saveBill("DB-SDK", "1.00", "A");
		bill.set("srcbill", BusinessDataServiceHelper.loadSingleFromCache(sourcePk, "demo_bill", null));
		BusinessDataServiceHelper.save(bill);
		try {
			ListModel model = new ListModel();
			model.setEntityId("demo_refbill");
			ListField amount = new ListField("amount");
			// Summary 1 asks for a total of amount; with the one saved row, that total is 4.50.
			amount.setSummary(1);
			model.setListFields(new ArrayList<>(Arrays.asList(new ListField("billno"), new ListField("srcbill"), amount)));
			model.getData(0, 10);
			DynamicObject row = model.getQueryResult().getCollection().get(0);
			RefBillProp source = (RefBillProp) row.getDataEntityType().getProperty("srcbill");
			assertEquals(sourcePk, row.get(source.getRefIdPropName()), "the referenced bill's id under the reference's id name");
			assertEquals(0, new BigDecimal("4.50").compareTo(model.getSummaryResults().get(0).getNumberPrecision().getResult()),
					"totals without a list model context");

			QueryBuilderFactory factory = new QueryBuilderFactory(Collections.singletonList(new ListField("billno")), type, true);
			// Adds the type's valid primary key fields, so the select list becomes billno followed
			// by id.
			factory.setPKFields(EntityTypeUtil.getValidPkFields(type, factory.getListFields()));
			factory.setOrderByExpr("billno desc");
			assertEquals("billno,id", factory.createQueryBuilder().getSelectFields(), "built without a list context");

			// A provider with a row cap that asks for totals again, built through a flag overload.
			BillListContext context = new BillListContext();
			context.setMaxReturnData(5);
			context.setNeedResum(true);
			// The provider gets the factory's list and key fields; the row cap and resum flag come
			// from the context set next.
			ListDataProvider provider = new ListDataProvider(type, factory.getListFields(), factory.getPKFields(), new ArrayList<>());
			provider.setBillListContext(context);
			// The static overload reads the cap of 5 and the resum flag from the provider's list
			// context into the builder.
			QueryBuilder builder = QueryBuilderFactory.createQueryBuilder(provider, 0, 10, false);
			assertEquals(5, builder.getMaxReturnData());
			assertTrue(builder.isNeedResum());
		} finally {
			BusinessDataServiceHelper.delete("demo_refbill", bill.getPkValue());
			BusinessDataServiceHelper.delete("demo_bill", sourcePk);
		}
	}
}
