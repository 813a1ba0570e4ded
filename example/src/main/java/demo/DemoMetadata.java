package demo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboItem;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.PriceEdit;
import kd.bos.form.field.QtyEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.list.BillList;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.product.ProductSettingServiceStandIn;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.tenant.TenantInfo;

/**
 * The sample metadata of the demo host: a plain form (demo_form), a bill (demo_bill) with its list
 * (demo_bill_list) and a report (demo_report); the sample user may view these, not demo_private;
 * demo_hidden is on the product black list.
 */
public class DemoMetadata {

	public static final long USER_ID = 1001L;
	public static final long ORG_ID = 100L;
	/** The "view" permission item. */
	public static final String VIEW = "47150e89000000ac";

	private static boolean registered;

	/** Registers everything once, and sets the sample user's RequestContext on the calling thread. */
	public static synchronized void register() {
		setContext();
		if (registered) {
			return;
		}
		registered = true;
		TenantInfo tenant = new TenantInfo();
		tenant.setId("demo_tenant");
		tenant.setName("Demo tenant");
		Account account = new Account();
		account.setAccountId("demo_acct");
		account.setAccountName("Demo account");
		AccountUtils.register(tenant, account);

		TextProp name = text("name");
		name.setDefaultValue("Hello");
		form("demo_form", "Demo form", entity(new MainEntityType("demo_form"), name), () -> root(new FieldEdit("name")));
		form("demo_private", "Private form", entity(new MainEntityType("demo_private"), text("name")), () -> root(new FieldEdit("name")));
		form("demo_hidden", "Hidden form", entity(new MainEntityType("demo_hidden"), text("name")), () -> root(new FieldEdit("name")));
		ProductSettingServiceStandIn.addToFormBlackList("demo_hidden");
		registerBill();
		registerReport();
		for (String formId : new String[] { "demo_form", "demo_hidden", "demo_bill", "demo_report" }) {
			PermissionServiceHelper.grant(USER_ID, null, formId, VIEW);
		}
		DynamicObject item = new DynamicObject(entity(new DynamicObjectType("perm_permitem"), text("name")), VIEW);
		item.set("name", "查看");
		BusinessDataServiceHelper.save(item);
	}

	private static void registerBill() {
		BasedataEntityType org = entity(new BasedataEntityType("bos_org"), text("number"), text("name"));
		org.setNumberProperty("number");
		org.setNameProperty("name");
		EntityMetadataCache.register(org);
		DynamicObject demoOrg = new DynamicObject(org, ORG_ID);
		demoOrg.set("number", "100");
		demoOrg.set("name", "Demo org");
		BusinessDataServiceHelper.save(demoOrg);

		MainOrgProp orgProp = new MainOrgProp();
		orgProp.setName("org");
		orgProp.setBaseEntityId("bos_org");
		orgProp.setComplexType(org);
		orgProp.setRefIdPropName("org_id");
		orgProp.setDisplayName(new LocaleString("Org"));
		BillStatusProp status = new BillStatusProp();
		status.setName("billstatus");
		status.setDefaultValue("A");
		status.setComboItems(Arrays.asList(new ComboItem("A", new LocaleString("Saved")),
				new ComboItem("B", new LocaleString("Submitted")), new ComboItem("C", new LocaleString("Audited"))));
		EntryType entryType = entity(new EntryType("entryentity"), decimal(new QtyProp(), "qty"),
				decimal(new PriceProp(), "price"), decimal(new AmountProp(), "amount"));
		EntryProp entry = new EntryProp();
		entry.setName("entryentity");
		entry.setItemType(entryType);
		DateProp date = new DateProp();
		date.setName("billdate");
		BillEntityType bill = entity(new BillEntityType("demo_bill"), text("billno"), date, orgProp,
				decimal(new AmountProp(), "totalamount"), status, entry);
		bill.setBillNo("billno");
		bill.setBillStatus("billstatus");
		bill.setMainOrg("org");
		form("demo_bill", "Demo bill", bill, () -> {
			EntryGrid grid = new EntryGrid("entryentity");
			grid.getItems().addAll(Arrays.asList(edit(new QtyEdit(), "qty"), edit(new PriceEdit(), "price"), edit(new AmountEdit(), "amount")));
			return root(edit(new TextEdit(), "billno"), edit(new DateEdit(), "billdate"), new FieldEdit("org"),
					edit(new AmountEdit(), "totalamount"), new FieldEdit("billstatus"), grid);
		}).setModelType("bill");

		DynamicObject sample = new DynamicObject(bill);
		sample.set("billno", "DB-0001");
		sample.set("billdate", new Date());
		sample.set("org", demoOrg);
		sample.set("totalamount", new BigDecimal("30.00"));
		sample.set("billstatus", "A");
		DynamicObject row = sample.getDynamicObjectCollection("entryentity").addNew();
		row.set("qty", new BigDecimal("3"));
		row.set("price", new BigDecimal("10.00"));
		row.set("amount", new BigDecimal("30.00"));
		BusinessDataServiceHelper.save(sample);

		FormConfig list = new FormConfig();
		list.setEntityTypeId("demo_bill");
		list.setCaption(new LocaleString("Demo bills"));
		list.setModelType("list");
		FormMetadataCache.register("demo_bill_list", list, () -> {
			ListGridView grid = new ListGridView("gridview");
			for (String key : new String[] { "billno", "billdate", "totalamount", "billstatus" }) {
				ListColumn column = new ListColumn(key, key, new LocaleString(key));
				column.setParent(grid);
				grid.getItems().add(column);
			}
			BillList billList = new BillList("billlistap");
			billList.getItems().add(grid);
			return root(billList);
		}, new HashMap<>());
	}

	private static void registerReport() {
		form("demo_report", "Demo report", new MainEntityType("demo_report"), () -> {
			ReportList list = new ReportList();
			list.setKey("reportlistap");
			list.setPluginClassName(DemoReportPlugin.class.getName());
			list.getColumns().add(new ReportColumn("billno", "text", new LocaleString("Bill no.")));
			ReportColumn amount = new ReportColumn("amount", "decimal", new LocaleString("Amount"));
			amount.setScale(2);
			list.getColumns().add(amount);
			ReportForm root = new ReportForm();
			root.setKey("demo_report");
			root.getItems().add(list);
			return root;
		});
	}

	/** Sets the sample user's RequestContext on the calling thread. */
	public static void setContext() {
		RequestContext rc = new RequestContext();
		rc.setUserId(String.valueOf(USER_ID));
		rc.setUserName("demo");
		rc.setAccountId("demo_acct");
		rc.setTenantId("demo_tenant");
		rc.setOrgId(ORG_ID);
		rc.setGlobalSessionId("demo_session");
		RequestContext.set(rc);
	}

	private static FormConfig form(String formId, String caption, MainEntityType type, Supplier<FormRoot> layout) {
		EntityMetadataCache.register(type);
		FormConfig config = new FormConfig();
		config.setEntityTypeId(formId);
		config.setCaption(new LocaleString(caption));
		Map<String, String> operations = new HashMap<>();
		operations.put("save", "save");
		operations.put("delete", "delete");
		FormMetadataCache.register(formId, config, layout, operations);
		return config;
	}

	private static <T extends DynamicObjectType> T entity(T type, DynamicProperty... properties) {
		DynamicSimpleProperty id = new DynamicSimpleProperty("id", Long.class, 0L);
		id.setPrimaryKey(true);
		id.setDbType(Types.BIGINT);
		type.addProperty(id);
		for (DynamicProperty property : properties) {
			if (property.getDisplayName() == null) {
				property.setDisplayName(new LocaleString(property.getName()));
			}
			type.addProperty(property);
		}
		return type;
	}

	private static TextProp text(String name) {
		TextProp prop = new TextProp();
		prop.setName(name);
		return prop;
	}

	private static <T extends kd.bos.entity.property.DecimalProp> T decimal(T prop, String name) {
		prop.setName(name);
		prop.setScale(2);
		return prop;
	}

	private static <T extends FieldEdit> T edit(T edit, String key) {
		edit.setKey(key);
		return edit;
	}

	private static FormRoot root(Control... items) {
		FormRoot root = new FormRoot("root");
		root.getItems().addAll(Arrays.asList(items));
		return root;
	}
}
