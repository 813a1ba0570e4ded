package demo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboItem;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.org.OrgRelationDirect;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgRelationItemOrg;
import kd.bos.entity.property.org.OrgRelationItemType;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.DateTimeReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.filter.FilterContainer;
import kd.bos.form.BinderMap;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.PriceEdit;
import kd.bos.form.field.QtyEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ApproverListColumn;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.VoucherNoListColumn;
import kd.bos.list.MobileSearch;
import kd.bos.product.ProductSettingServiceStandIn;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BillTypeDifferentialHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.tenant.TenantInfo;

/**
 * The sample metadata of the demo host: a plain form (demo_form), a bill (demo_bill) with its list
 * (demo_bill_list), a report (demo_report), a form to edit (demo_edit) and the main page (home_page);
 * the sample user may view these, not demo_private;
 * demo_hidden is on the product black list.
 */
public class DemoMetadata {

	/**
	 * setContext puts these ids in the RequestContext. Grants, the org record and the settle
	 * relation are keyed by them.
	 */
	public static final long USER_ID = 1001L;
	public static final long ORG_ID = 100L;
	/** The "view" permission item. */
	public static final String VIEW = "47150e89000000ac";
	/** demo_bill's bill types (bos_billtype) and layout scheme (bos_newpageconfig). */
	public static final long BILLTYPE_STD = 801L, BILLTYPE_RUSH = 802L, LAYOUT_SCHEME = 901L;
	/** demo_edit's currency (bd_currency) and the org its settleorg is delegated to from ORG_ID. */
	public static final long CURRENCY_ID = 7L, SETTLE_ORG_ID = 101L;

	/**
	 * Read and written only inside the synchronized register.
	 */
	private static boolean registered;

	private static final List<ComboItem> STATUS_ITEMS = Arrays.asList(new ComboItem("A", new LocaleString("Saved")),
			new ComboItem("B", new LocaleString("Submitted")), new ComboItem("C", new LocaleString("Audited")));

	/** Registers everything once, and sets the sample user's RequestContext on the calling thread. */
	public static synchronized void register() {
		// Runs before the early return, so every calling thread gets the context, not just the
		// first.
		setContext();
		if (registered) {
			return;
		}
		// Set before the work, so a failure part-way still counts as registered, and later calls
		// do not retry.
		registered = true;
		TenantInfo tenant = new TenantInfo();
		tenant.setId("demo_tenant");
		tenant.setName("Demo tenant");
		Account account = new Account();
		account.setAccountId("demo_acct");
		account.setAccountName("Demo account");
		// Tenant and account ids must match the ones setContext puts in the RequestContext.
		AccountUtils.register(tenant, account);

		TextProp name = text("name");
		// The default "Hello" is on demo_form only. The other two forms get their own name
		// property without one.
		name.setDefaultValue("Hello");
		nameForm("demo_form", "Demo form", name);
		nameForm("demo_private", "Private form", text("name"));
		nameForm("demo_hidden", "Hidden form", text("name"));
		ProductSettingServiceStandIn.addToFormBlackList("demo_hidden");
		registerBill();
		registerReport();
		registerEdit();
		registerFxBill();
		registerMaterial();
		// demo_private is deliberately missing from this list. demo_fxbill, gl_voucher,
		// demo_material and the progress forms are granted in their own methods.
		for (String formId : new String[] { "demo_form", "demo_hidden", "demo_bill", "demo_report", "demo_report_async", "demo_edit", "home_page" }) {
			PermissionServiceHelper.grant(USER_ID, null, formId, VIEW);
		}
		store(new DynamicObject(entity(new DynamicObjectType("perm_permitem"), text("name")), VIEW), "name", "查看");
	}

	/** Registers a form of one field, name. */
	private static void nameForm(String formId, String caption, TextProp name) {
		form(formId, caption, entity(new MainEntityType(formId), name), () -> root(new FieldEdit("name")));
	}

	private static void registerBill() {
		// bos_org is registered here and fetched by name in registerEdit and registerFxBill, so
		// registerBill must run before both.
		BasedataEntityType org = entity(new BasedataEntityType("bos_org"), text("number"), text("name"));
		org.setNumberProperty("number");
		org.setNameProperty("name");
		EntityMetadataCache.register(org);
		// ORG_ID's record: the org of the RequestContext and of the sample bill.
		DynamicObject demoOrg = store(new DynamicObject(org, ORG_ID), "number", "100", "name", "Demo org");

		MainOrgProp orgProp = basedata(new MainOrgProp(), "org", org);
		orgProp.setDisplayName(new LocaleString("Org"));
		BillStatusProp status = named(new BillStatusProp(), "billstatus");
		status.setDefaultValue("A");
		status.setComboItems(STATUS_ITEMS);
		EntryProp entry = named(new EntryProp(), "entryentity");
		entry.setItemType(entity(new EntryType("entryentity"), decimal(new QtyProp(), "qty"),
				decimal(new PriceProp(), "price"), decimal(new AmountProp(), "amount")));
		// The bill field setters below name these properties, so the names must stay in step.
		BillEntityType bill = entity(new BillEntityType("demo_bill"), text("billno"), named(new DateProp(), "billdate"), orgProp,
				decimal(new AmountProp(), "totalamount"), status, entry, billTypes());
		bill.setBillNo("billno");
		bill.setBillStatus("billstatus");
		bill.setMainOrg("org");
		bill.setPermissionControlType(new PermissionControlType());
		bill.setBillType("billtype");
		form("demo_bill", "Demo bill", bill, () -> {
			EntryGrid grid = new EntryGrid("entryentity");
			grid.getItems().addAll(Arrays.asList(edit(new QtyEdit(), "qty"), edit(new PriceEdit(), "price"), edit(new AmountEdit(), "amount")));
			return root(edit(new TextEdit(), "billno"), edit(new DateEdit(), "billdate"), new FieldEdit("org"),
					edit(new AmountEdit(), "totalamount"), new FieldEdit("billstatus"), new FieldEdit("billtype"), new Toolbar("tbmain"), grid);
		}, "view", "modify").setModelType("bill");

		// The sample is consistent: one row of qty 3 × price 10.00 gives amount 30.00, equal to
		// totalamount. The values are stored as given, not computed.
		DynamicObject sample = set(new DynamicObject(bill), "billno", "DB-0001", "billdate", new Date(), "org", demoOrg,
				"totalamount", new BigDecimal("30.00"), "billstatus", "A");
		set(sample.getDynamicObjectCollection("entryentity").addNew(), "qty", new BigDecimal("3"), "price", new BigDecimal("10.00"),
				"amount", new BigDecimal("30.00"));
		BusinessDataServiceHelper.save(sample);

		listForm("demo_bill_list", "demo_bill", "Demo bills", () -> root(new Toolbar("toolbarap"), filter(), new MobileSearch("mobilesearchap"),
				billList("billno,billdate,totalamount,billstatus", "totalamount"))).setAllowDoubleClick(true);
	}

	/**
	 * The bill types of demo_bill (bos_billtype: "STD", the default, and "RUSH", which on a new bill makes
	 * totalamount must-input, hides billdate and locks billno) and a layout scheme (bos_newpageconfig);
	 * each gives billno a default, the scheme also org. Returns the bill's bill-type field.
	 */
	private static BasedataProp billTypes() {
		// The scheme type must be registered before withDefaults saves a record of it.
		BasedataEntityType scheme = entity(new BasedataEntityType("bos_newpageconfig"), fieldControlEntry());
		EntityMetadataCache.register(scheme);
		// defaultvalue is a text field, so the org default is the id as text, "100".
		withDefaults(new DynamicObject(scheme, LAYOUT_SCHEME), "billno", "NEW-", "org", String.valueOf(ORG_ID));
		BasedataEntityType type = entity(new BasedataEntityType("bos_billtype"), text("number"), text("billformid"),
				text("status"), named(new BooleanProp(), "enable"), named(new BooleanProp(), "isdefault"), fieldControlEntry());
		type.setNumberProperty("number");
		EntityMetadataCache.register(type);
		for (long id : new long[] { BILLTYPE_STD, BILLTYPE_RUSH }) {
			String number = id == BILLTYPE_STD ? "STD" : "RUSH";
			// Only STD is marked default. The billno defaults become "STD-" and "RUSH-".
			withDefaults(set(new DynamicObject(type, id), "number", number, "billformid", "demo_bill", "status", "C", "enable", true,
					"isdefault", id == BILLTYPE_STD), "billno", number + "-");
		}
		DifferentialControlInfo mustInput = new DifferentialControlInfo("totalamount");
		mustInput.setMustInput(true);
		DifferentialControlInfo hidden = new DifferentialControlInfo("billdate");
		// "ADDNEW" limits hiding and locking to a new bill. must-input applies without such a
		// status.
		hidden.setVisible("ADDNEW", false);
		DifferentialControlInfo locked = new DifferentialControlInfo("billno");
		locked.setLock("ADDNEW", true);
		BillTypeDifferentialHelper.register("demo_bill", BILLTYPE_RUSH, false, Arrays.asList(mustInput, hidden, locked));
		// Its name "billtype" must match setBillType and the layout's FieldEdit("billtype").
		return basedata(new BasedataProp(), "billtype", type);
	}

	/** The entry "fieldcontrolentry" (fieldkey, entityfieldkey, defaultvalue) of bill types and layout schemes. */
	private static EntryProp fieldControlEntry() {
		EntryProp entry = named(new EntryProp(), "fieldcontrolentry");
		entry.setItemType(entity(new EntryType("fieldcontrolentry"), text("fieldkey"), text("entityfieldkey"), text("defaultvalue")));
		return entry;
	}

	/** Stores the object with one fieldcontrolentry row per field and default value pair. */
	private static void withDefaults(DynamicObject obj, String... fieldsAndValues) {
		// Pairs of field key and default value; an odd count throws. entityfieldkey is left unset.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			set(obj.getDynamicObjectCollection("fieldcontrolentry").addNew(), "fieldkey", fieldsAndValues[i], "defaultvalue", fieldsAndValues[i + 1]);
		}
		BusinessDataServiceHelper.save(obj);
	}

	private static <T extends DynamicProperty> T named(T prop, String name) {
		prop.setName(name);
		return prop;
	}

	/**
	 * demo_edit, a form to edit (plugin DemoEditPlugin): name; currency, whose record gives the number format of
	 * total and of the entry's amount; org, and settleorg delegated from it (relation "demo_settle"); the entry
	 * "lines" (qty, price, amount, the flex field "aux" of demo_aux's "color", and the sub-entry "subs" whose subqty,
	 * like amount, is bound as a child of qty); rules on qty and price, and a flow rule. Its entity is a bill's, so
	 * it also opens as a bill page. And home_page, the main page, with its tab "tabap".
	 */
	private static void registerEdit() {
		// amtprecision and priceprecision default to 0 when a record leaves them out.
		BasedataEntityType currencyType = entity(new BasedataEntityType("bd_currency"), text("number"),
				new DynamicSimpleProperty("amtprecision", Integer.class, 0), new DynamicSimpleProperty("priceprecision", Integer.class, 0), text("sign"));
		EntityMetadataCache.register(currencyType);
		// The CNY record: amounts format to 2 decimals and prices to 4.
		store(new DynamicObject(currencyType, CURRENCY_ID), "number", "CNY", "amtprecision", 2, "priceprecision", 4, "sign", "¥");
		// bos_org was registered by registerBill; that must run first.
		MainEntityType orgType = EntityMetadataCache.getDataEntityType("bos_org");
		store(new DynamicObject(orgType, SETTLE_ORG_ID), "number", "101", "name", "Demo settle org");
		// Delegation from org 100 to 101 under "demo_settle", the relation type settleorg names
		// below.
		OrgUnitServiceHelper.registerRelation("demo_settle", ORG_ID, SETTLE_ORG_ID);

		OrgProp settle = basedata(new OrgProp(), "settleorg", orgType);
		OrgRelationItem relation = new OrgRelationItem();
		relation.setOrg(new OrgRelationItemOrg());
		// "org" is the field settleorg takes its source org from.
		relation.getOrg().setNumber("org");
		relation.setType(new OrgRelationItemType());
		relation.getType().setNumber("demo_settle");
		relation.setDirect(new OrgRelationDirect());
		relation.getDirect().setIndex("1");
		settle.setOrgRelation(Arrays.asList(relation));
		EntryProp subs = named(new EntryProp(), "subs");
		subs.setItemType(entity(new SubEntryType("subs"), decimal(new QtyProp(), "subqty")));
		EntryProp lines = named(new EntryProp(), "lines");
		lines.setItemType(entity(new EntryType("lines"), decimal(new QtyProp(), "qty"), decimal(new PriceProp(), "price"),
				decimal(new AmountProp(), "amount"), subs));
		MainEntityType aux = entity(new MainEntityType("demo_aux"), text("color"));
		FormConfig config = form("demo_edit", "Demo edit", entity(new BillEntityType("demo_edit"), text("name"),
				basedata(new CurrencyProp(), "currency", currencyType), decimal(new AmountProp(), "total"),
				basedata(new OrgProp(), "org", orgType), settle, lines), () -> {
			EntryGrid grid = new EntryGrid("lines");
			FlexEdit auxEdit = new FlexEdit("aux", aux);
			// Places the flex field "aux" in the rows of the entry "lines".
			auxEdit.setEntryKey("lines");
			grid.getItems().addAll(Arrays.asList(edit(new QtyEdit(), "qty"), edit(new PriceEdit(), "price"), edit(new AmountEdit(), "amount"), auxEdit));
			EntryGrid subGrid = new EntryGrid("subs");
			subGrid.getItems().add(edit(new QtyEdit(), "subqty"));
			BinderMap binderMap = new BinderMap();
			// currency drives total and amount, org delegates to settleorg, and qty drives subqty
			// and amount.
			binderMap.getMap().put("currency.child", Arrays.asList("total", "amount"));
			binderMap.getMap().put("org.delegate", Arrays.asList("settleorg"));
			binderMap.getMap().put("qty.child", Arrays.asList("subqty", "amount"));
			return root(edit(new TextEdit(), "name"), new FieldEdit("currency"), edit(new AmountEdit(), "total"), new FieldEdit("org"),
					new FieldEdit("settleorg"), grid, subGrid, binderMap);
		});
		config.setHasBinderMap(true);
		config.setPlugins(Arrays.asList(new Plugin(DemoEditPlugin.class.getName())));
		Map<String, List<AbstractRule>> rules = new HashMap<>();
		// Rules are keyed by the entity they sit on: the form's entity and the entry "lines".
		rules.put("demo_edit", Arrays.asList(rule("flow", "KFlowRule", "demo_edit")));
		rules.put("lines", Arrays.asList(rule("qtyrule", "BR", "lines", "qty"), rule("pricerule", "BR", "lines", "price")));
		FormMetadataCache.registerRules("demo_edit", rules);
		// Matches the three rules registered above (flow, qtyrule, pricerule). Keep it in step
		// when rules change.
		config.setRuleCount(3);
		form("home_page", "Home", new MainEntityType("home_page"), () -> root(new Tab("tabap")));
	}

	private static <T extends BasedataProp> T basedata(T prop, String name, MainEntityType type) {
		prop.setName(name);
		// The field refers to the type by name, e.g. "bos_org".
		prop.setBaseEntityId(type.getName());
		prop.setComplexType(type);
		// The id column is the field name plus "_id", e.g. "org_id".
		prop.setRefIdPropName(name + "_id");
		return prop;
	}

	/** A form rule: its kind, the entity it is defined on and the fields it depends on; toString gives its name. */
	private static BR rule(String name, String ruleType, String source, String... depends) {
		// A BR has no name of its own here; toString carries it.
		BR rule = new BR() {
			private static final long serialVersionUID = 1L;

			@Override
			public String toString() {
				return name;
			}
		};
		rule.setRuleType(ruleType);
		rule.setSource(source);
		// With no depends the rule lists no fields, as the flow rule does.
		rule.getDepFldSet().addAll(Arrays.asList(depends));
		return rule;
	}

	/**
	 * demo_fxbill (billno, currency, qty, amount in the bill's currency, voucherid, entry rows with a voucherid) and its list demo_fxbill_list,
	 * whose totals are computed by a background task (qty over all rows, amount per currency) and which shows each
	 * bill's voucher numbers and current approvers; the vouchers (gl_voucher, its list), the operations' voucher
	 * records (ai_daptracker) and the platform's export and import progress forms. The host stores the data.
	 */
	private static void registerFxBill() {
		AmountProp amount = decimal(new AmountProp(), "amount");
		// Each bill's amount is kept in that bill's currency.
		amount.setControlPropName("currency");
		LongProp voucher = named(new LongProp(), "voucherid");
		voucher.setAlias("fvoucherid");
		EntryProp entry = named(new EntryProp(), "entryentity");
		entry.setItemType(entity(new EntryType("entryentity"), named(new LongProp(), "voucherid")));
		// bd_currency was registered by registerEdit, so that must run first.
		BillEntityType fx = entity(new BillEntityType("demo_fxbill"), text("billno"),
				basedata(new CurrencyProp(), "currency", EntityMetadataCache.getDataEntityType("bd_currency")), decimal(new QtyProp(), "qty"), amount,
				voucher, entry);
		fx.setBillNo("billno");
		fx.setPermissionControlType(new PermissionControlType());
		form("demo_fxbill", "FX bill", fx, () -> root(edit(new TextEdit(), "billno")));
		PermissionServiceHelper.grant(USER_ID, null, "demo_fxbill", VIEW);
		// Vouchers (gl_voucher: billno, org) and the vouchers each bill operation made (ai_daptracker).
		BillEntityType glVoucher = entity(new BillEntityType("gl_voucher"), text("billno"),
				basedata(new OrgProp(), "org", EntityMetadataCache.getDataEntityType("bos_org")));
		glVoucher.setBillNo("billno");
		form("gl_voucher", "Voucher", glVoucher, () -> root(edit(new TextEdit(), "billno")));
		PermissionServiceHelper.grant(USER_ID, null, "gl_voucher", VIEW);
		// "" sums nothing: its split gives [""], which matches no key.
		listForm("gl_voucher_list", "gl_voucher", null, () -> root(billList("billno", "")));
		EntityMetadataCache.register(entity(new MainEntityType("ai_daptracker"), text("billtype"), text("opr"),
				named(new LongProp(), "sourcebillid"), named(new LongProp(), "voucherid")));
		// The platform's progress forms of a list export and import (they follow the task by the id they are given).
		for (String formId : new String[] { "bos_exporting", "bos_importprogress", "bos_importprogress_batch" }) {
			form(formId, "Progress", new MainEntityType(formId), () -> root(new ProgressBar("progressbarap")));
			PermissionServiceHelper.grant(USER_ID, null, formId, VIEW);
		}
		listForm("demo_fxbill_list", "demo_fxbill", null, () -> {
			// The voucher numbers of a bill: of its voucher field, or the vouchers its audit made (ai_daptracker).
			VoucherNoListColumn voucherNo = new VoucherNoListColumn("voucherno");
			voucherNo.getColumnServiceContext().put("voucherFieldId", "voucherid");
			voucherNo.getColumnServiceContext().put("operationKey", "audit");
			BillList billList = billList("billno,currency.number,qty,amount", "qty,amount", voucherNo, new ApproverListColumn("approver"));
			// Totals come from a background task, not the page request.
			billList.setAsyncSum(true);
			// amount is totalled per currency rather than across currencies.
			billList.setMulCurrencyFields(Arrays.asList("amount"));
			return root(new Toolbar("toolbarap"), filter(), billList);
		});
	}

	/**
	 * Materials (demo_material: number, name, fullname, group) grouped by material groups (demo_group:
	 * "01" Metal with its child "0101" Steel, and "02" Wood), and their list demo_material_list: the
	 * group tree ("treeview") beside the grid, and the picked rows of a lookup ("f7selectedlistap").
	 */
	private static void registerMaterial() {
		BasedataEntityType groupType = entity(new BasedataEntityType("demo_group"), text("number"), text("name"), text("longnumber"));
		// The parent refers to its own type, so it is added only once the type exists.
		groupType.addProperty(basedata(new ParentBasedataProp(), "parent", groupType));
		groupType.setNumberProperty("number");
		groupType.setNameProperty("name");
		Map<String, Object> delete = new HashMap<>();
		delete.put("key", "delete");
		delete.put("type", "delete");
		// delete is the only operation groups have.
		groupType.setOperations(Arrays.asList(delete));
		EntityMetadataCache.register(groupType);
		GroupProp group = basedata(new GroupProp(), "group", groupType);
		group.setShowTreeLower(true);
		BasedataEntityType material = entity(new BasedataEntityType("demo_material"), text("number"), text("name"), text("fullname"), group);
		material.setNumberProperty("number");
		material.setNameProperty("name");
		form("demo_material", "Material", material, () -> root(edit(new TextEdit(), "number"), edit(new TextEdit(), "name")));
		PermissionServiceHelper.grant(USER_ID, null, "demo_material", VIEW);
		// Columns: id, number, name, parent id ("" for none), longnumber. longnumber joins the
		// numbers with ".", e.g. "01.0101". A parent must come before its children, since the
		// child loads it from the cache.
		String[][] groups = { { "1", "01", "Metal", "", "01" }, { "2", "0101", "Steel", "1", "01.0101" }, { "3", "02", "Wood", "", "02" } };
		for (String[] g : groups) {
			DynamicObject row = set(new DynamicObject(groupType, Long.valueOf(g[0])), "number", g[1], "name", g[2], "longnumber", g[4]);
			if (!g[3].isEmpty()) {
				row.set("parent", BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(g[3]), "demo_group", null));
			}
			BusinessDataServiceHelper.save(row);
		}
		// Columns: id, number, name, fullname (null for two), group id. The groups above must
		// already be saved.
		String[][] materials = { { "11", "M1", "Bolt", "Metal/Bolt", "1" }, { "12", "M2", "Wire", null, "2" }, { "13", "M3", "Plank", null, "3" } };
		for (String[] m : materials) {
			store(new DynamicObject(material, Long.valueOf(m[0])), "number", m[1], "name", m[2], "fullname", m[3],
					"group", BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(m[4]), "demo_group", null));
		}
		listForm("demo_material_list", "demo_material", "Materials", () -> root(new TreeView("treeview"), billList("number,name,group.name", ""),
				new F7SelectedList("f7selectedlistap")));
	}

	/** Registers the list form of the entity (caption null: none) with its layout; the list's config. */
	private static FormConfig listForm(String formId, String entityId, String caption, Supplier<FormRoot> layout) {
		FormConfig list = new FormConfig();
		list.setEntityTypeId(entityId);
		if (caption != null) {
			list.setCaption(new LocaleString(caption));
		}
		list.setModelType("list");
		// List forms are registered with no operations.
		FormMetadataCache.register(formId, list, layout, new HashMap<>());
		return list;
	}

	/** The bill list "billlistap" and its grid "gridview": a column per key (those summed are totalled), then the further columns. */
	private static BillList billList(String keys, String summed, ListColumn... more) {
		ListGridView grid = new ListGridView("gridview");
		// Keys are comma-separated field paths, e.g. "currency.number".
		for (String key : keys.split(",")) {
			ListColumn column = new ListColumn(key, key, new LocaleString(key));
			column.setParent(grid);
			// Summary 1 totals the column. With summed "qty,amount", qty and amount are totalled
			// and billno is not.
			column.setSummary(Arrays.asList(summed.split(",")).contains(key) ? 1 : 0);
			grid.getItems().add(column);
		}
		// The further columns follow the keyed ones, and their summary is not set.
		grid.getItems().addAll(Arrays.asList(more));
		BillList billList = new BillList("billlistap");
		billList.getItems().add(grid);
		return billList;
	}

	/** The filter panel "filtercontainerap". */
	private static FilterContainer filter() {
		FilterContainer filter = new FilterContainer();
		filter.setKey("filtercontainerap");
		return filter;
	}

	/** demo_report queries on the request; demo_report_async in a scheduled task that its progress bar follows. */
	private static void registerReport() {
		for (String formId : new String[] { "demo_report", "demo_report_async" }) {
			MainEntityType type = new MainEntityType(formId);
			// The scheduled query task is named after the report.
			type.setDisplayName(new LocaleString("Demo report"));
			// Besides the usual save and delete, these three report operations.
			form(formId, "Demo report", type, () -> reportLayout(formId), "exportreport",
					"configurereport", "reportmultifieldsort");
		}
	}

	private static ReportForm reportLayout(String formId) {
		ReportList list = new ReportList();
		list.setKey("reportlistap");
		list.setPluginClassName(DemoReportPlugin.class.getName());
		list.getColumns().add(new ReportColumn("fseq", "integer", new LocaleString("No.")));
		list.getColumns().add(new ReportColumn("billno", "text", new LocaleString("Bill no.")));
		// A header group over the bill date (shown by its mask) and the status (shown by its item name).
		ReportColumnGroup bill = new ReportColumnGroup();
		bill.setFieldKey("bill");
		bill.setCaption(new LocaleString("Bill"));
		DateTimeReportColumn date = new DateTimeReportColumn();
		date.setMask("yyyy-MM-dd");
		ComboReportColumn status = new ComboReportColumn();
		status.setComboItems(STATUS_ITEMS);
		bill.getChildren().add(column(date, "billdate", "date", "Date"));
		bill.getChildren().add(column(status, "billstatus", "combofield", "Status"));
		list.getColumns().add(bill);
		ReportColumn amount = new ReportColumn("amount", "decimal", new LocaleString("Amount"));
		// Amounts are shown to 2 decimals.
		amount.setScale(2);
		list.getColumns().add(amount);
		ReportForm root = new ReportForm();
		root.setKey(formId);
		// Only demo_report_async queries asynchronously; demo_report answers on the request.
		root.setAsynQuery(formId.endsWith("_async"));
		root.getItems().add(new ProgressBar("progressbarap"));
		// Its items run the report's operations (exportreport, configurereport, reportmultifieldsort).
		root.getItems().add(new Toolbar("toolbarap"));
		// The filter panel: its binding on loadData, and each search, runs the report's query.
		root.getItems().add(filter());
		root.getItems().add(list);
		return root;
	}

	private static ReportColumn column(ReportColumn column, String fieldKey, String fieldType, String caption) {
		column.setFieldKey(fieldKey);
		column.setFieldType(fieldType);
		column.setCaption(new LocaleString(caption));
		return column;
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
		// Other threads see none of this until they call setContext themselves.
		RequestContext.set(rc);
	}

	/** Registers a form with save, delete (bills: submit, audit) and the given further operations, each of its own type. */
	private static FormConfig form(String formId, String caption, MainEntityType type, Supplier<FormRoot> layout, String... operationKeys) {
		EntityMetadataCache.register(type);
		FormConfig config = new FormConfig();
		// The entity type id is the form id, so the type passed in must be named formId.
		config.setEntityTypeId(formId);
		config.setCaption(new LocaleString(caption));
		// Each key is its own operation type. A further key of the same name replaces save or
		// delete.
		Map<String, String> operations = new HashMap<>();
		operations.put("save", "save");
		operations.put("delete", "delete");
		if (type instanceof BillEntityType) {
			operations.put("submit", "submit");
			operations.put("audit", "audit");
		}
		for (String key : operationKeys) {
			operations.put(key, key);
		}
		FormMetadataCache.register(formId, config, layout, operations);
		return config;
	}

	/** Sets the fields' values (field, value, ...) on the object and stores it; the object. */
	public static DynamicObject store(DynamicObject obj, Object... fieldsAndValues) {
		BusinessDataServiceHelper.save(set(obj, fieldsAndValues));
		return obj;
	}

	private static DynamicObject set(DynamicObject obj, Object... fieldsAndValues) {
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			// Pairs of field name and value; an odd count throws, and each name must be a String.
			obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return obj;
	}

	private static <T extends DynamicObjectType> T entity(T type, DynamicProperty... properties) {
		// Every entity gets the primary key "id" first, so callers never add one.
		LongProp id = named(new LongProp(), "id");
		id.setPrimaryKey(true);
		type.addProperty(id);
		for (DynamicProperty property : properties) {
			// A display name set beforehand is kept (e.g. "Org"). Otherwise the property's name is
			// used.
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
		// Every decimal field gets scale 2, whatever its kind.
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
