package kd.bos.mvc.form;

import static kd.bos.mvc.DemoPages.params;
import static kd.bos.mvc.form.EditPages.field;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoMetadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IUpdateView;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BinderMap;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.DemoTest;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** F2: client edits posted to a page reach its model, and what they cause comes back as client actions. */
class FormPostDataTest extends DemoTest {

	@Test
	void postedEditsAndEntryRowsComeBackAsActions() {
		EditPages.open("demo_edit", "f2-edit", null, "");
		IDataModel model = DemoPages.view("f2-edit").getModel();
		// A plugin adds two rows; the client then posts the grid's selection and header and entry fields.
		model.createNewEntryRow("lines");
		model.createNewEntryRow("lines");
		// Row 1 is posted as selected and focused, along with the field states.
		JSONObject grid = new JSONObject().fluentPut("lines", new JSONObject().fluentPut("selRows", List.of(1)).fluentPut("focusRow", 1));
		// name is a header field (row null), and qty and price go to entry row 1.
		JSONArray actions = EditPages.post("f2-edit", grid, new JSONArray(List.of(field("name", null, "Ann"), field("qty", 1, 4),
				field("price", 1, new BigDecimal("2.5")))), "clientCallBack", "edited");
		assertEquals("Ann", model.getValue("name"));
		assertEquals(new BigDecimal("2.5"), model.getValue("price", 1));
		assertEquals("Ann", EditPages.state(actions, "name").get("v"));
		// The rows added before the post go to the client with the values posted since.
		assertEquals("[[[0,1,0,0,0,null],[1,2,4,2.5,0,null]]]", call(actions, "appendRows").toJSONString());
		// setFloatButtomData can be sent more than once, so the last call holds the totals after
		// the post.
		assertEquals(JSON.parse("[{\"qty\":4,\"price\":2.5,\"amount\":0}]"), last(actions, "setFloatButtomData"));

		// The entity of row 1 is tracked through the moves. With rows [A, B]: insert at 0 gives
		// [N, A, B], up gives [N, B, A], down gives [B, N, A], top gives [A, B, N], bottom gives
		// [B, N, A], and deleting row 1 leaves [B, A].
		DynamicObject second = model.getEntryRowEntity("lines", 1);
		model.insertEntryRow("lines", 0);
		model.moveEntryRowUp("lines", new int[] { 2 });
		model.moveEntryRowDown("lines", new int[] { 0 });
		model.moveEntryRowTop("lines", new int[] { 2 });
		model.moveEntryRowBottom("lines", new int[] { 0 });
		model.deleteEntryRows("lines", new int[] { 1 });
		List<String> rowCalls = new ArrayList<>();
		for (Object p : params(DemoPages.view("f2-edit").getActionResult(), "InvokeControlMethod")) {
			String method = ((JSONObject) p).getString("methodname");
			// && binds tighter than ||. Select and set calls are dropped, except setTop and
			// setBottom, which are row moves.
			if (!method.startsWith("select") && !method.startsWith("set") || method.startsWith("setTop") || method.startsWith("setBottom")) {
				rowCalls.add(method + ((JSONObject) p).getJSONArray("args"));
			}
		}
		assertEquals("[insertRow[0,[[0,1,0,0,0,null]],false], moveUp[[2]], moveDown[[0]], setTop[[2]], setBottom[[0]], deleteRows[[1]]]",
				rowCalls.toString());
		assertEquals(2, model.getEntryRowCount("lines"));
		assertEquals(second, model.getEntryRowEntity("lines", 0));
	}

	/** What a change causes: formats from the currency, the delegated org, the rules that depend on the field. */
	@Test
	void changesGiveFormatsDelegatedOrgAndRules() {
		EditPages.open("demo_edit", "f2-change", null, "");
		IFormView view = DemoPages.view("f2-change");
		view.getModel().createNewEntryRow("lines");
		JSONObject grid = new JSONObject().fluentPut("lines", new JSONObject().fluentPut("selRows", List.of(0)).fluentPut("focusRow", 0));
		// currency and org are header fields, and qty is set on entry row 0.
		JSONArray actions = EditPages.post("f2-change", grid, new JSONArray(List.of(field("currency", null, DemoMetadata.CURRENCY_ID),
				field("org", null, DemoMetadata.ORG_ID), field("qty", 0, 3))), "clientCallBack", "changed");
		assertEquals(JSON.parse("[{\"currency\":{\"ap\":2,\"pp\":4,\"sign\":\"¥\"}}]"), params(actions, "setNumFmtInfos"));
		// The header field total gets updateFmt, while the entry column amount gets updateColFmt.
		assertEquals("[\"total\"]", params(actions, "updateFmt").toJSONString());
		assertEquals("[\"amount\"]", call(actions, "updateColFmt").toJSONString());
		// Setting org fills settleorg both in the model and in the field state sent back.
		assertEquals(DemoMetadata.SETTLE_ORG_ID, ((DynamicObject) view.getModel().getValue("settleorg")).getPkValue());
		assertEquals(DemoMetadata.SETTLE_ORG_ID, EditPages.state(actions, "settleorg").getLong("v"));
		// The rules that depend on the changed fields are raised in this order.
		assertEquals("[qtyrule, flow]", view.<RuleContainer<?>>getService(RuleContainer.class).getRaisedRules().toString());
	}

	/** A mobile page posts a flex dimension of an entry row into the flex model of that row. */
	@Test
	void flexDimensionGoesToTheFlexModelOfItsRow() {
		EditPages.open("demo_edit", "f2-mobile", null, ",\"@type\":\"kd.bos.form.MobileFormShowParameter\"");
		IFormView view = DemoPages.view("f2-mobile");
		view.getModel().createNewEntryRow("lines");
		view.getModel().createNewEntryRow("lines");
		// The key "$$aux__color" with row 1 reaches dimension color of the aux flex field at row 1
		// only.
		EditPages.post("f2-mobile", new JSONObject(), new JSONArray(List.of(field("$$aux__color", 1, "red"))), "clientCallBack", "flex");
		FlexEdit aux = view.getControl("aux");
		assertEquals("red", aux.getFlexModel(1).getValue("color"));
		assertNull(aux.getFlexModel(0).getValue("color"));
	}

	/** A bill page's cascade update binds the field's edit and its child edits each at its own rows. */
	@Test
	void cascadeUpdateBindsChildEditsAtTheirRows() {
		EditPages.open("demo_edit", "f2-bill", null, ",\"@type\":\"kd.bos.bill.BillShowParameter\"");
		IFormView view = DemoPages.view("f2-bill");
		IDataModel model = view.getModel();
		model.createNewEntryRow("lines");
		model.createNewEntryRow("lines");
		// With lines row 1 current, the two subs rows belong to that row.
		model.setEntryCurrentRowIndex("lines", 1);
		model.createNewEntryRow("subs");
		model.createNewEntryRow("subs");
		// This drains the pending actions, so the next read holds only what updateView sends.
		view.getActionResult();
		// qty's child edits: subqty of the current row's sub-entry (every row), the row's amount.
		view.<IUpdateView>getService(IUpdateView.class).updateView(model.getProperty("qty"), model.getDataEntity(), 1, -1);
		List<String> bound = new ArrayList<>();
		for (Object state : params(view.getActionResult(), "u")) {
			for (Object field : ((JSONObject) state).getJSONArray("fieldstates")) {
				bound.add(((JSONObject) field).getString("k") + ((JSONObject) field).getString("r"));
			}
		}
		// The order is the field at its row, subqty at each sub row, then amount at the field's
		// row.
		assertEquals("[qty1, subqty0, subqty1, amount1]", bound.toString());
	}

	/** A binder map whose child list also names the entry grid: the change and the cascade update bind the field edits alone. */
	@Test
	void childListsBindTheirFieldEditsAlone() {
		FormConfig config = new FormConfig();
		config.setEntityTypeId("demo_edit");
		config.setHasBinderMap(true);
		FormMetadataCache.register("f2_binder", config, () -> {
			BinderMap binderMap = new BinderMap();
			// The child list names the grid "lines" and the field edit "total", but only the field
			// edit is bound.
			binderMap.getMap().put("currency.child", List.of("lines", "total"));
			FormRoot root = new FormRoot("root");
			AmountEdit total = new AmountEdit();
			total.setKey("total");
			root.getItems().addAll(List.of(new FieldEdit("currency"), total, new EntryGrid("lines"), binderMap));
			return root;
		}, null);
		PermissionServiceHelper.grant(DemoMetadata.USER_ID, null, "f2_binder", DemoMetadata.VIEW);
		EditPages.open("f2_binder", "f2-binder", null, ",\"@type\":\"kd.bos.bill.BillShowParameter\"");
		JSONArray actions = EditPages.post("f2-binder", new JSONObject(), new JSONArray(List.of(field("currency", null, DemoMetadata.CURRENCY_ID))),
				"clientCallBack", "changed");
		assertEquals("[\"total\"]", params(actions, "updateFmt").toJSONString());
		IFormView view = DemoPages.view("f2-binder");
		view.<IUpdateView>getService(IUpdateView.class).updateView(view.getModel().getProperty("currency"), view.getModel().getDataEntity(), -1, -1);
		// The grid named in the child list adds no field state.
		assertEquals(2, params(view.getActionResult(), "u").size(), "currency and total");
	}

	/** A model with no page, such as a background one, sets its current entry row with no client to tell. */
	@Test
	void modelWithoutPageSetsItsCurrentRow() {
		// With no page, the empty parameter map is enough for the model.
		FormDataModel model = new FormDataModel("demo_edit", "f2-nopage", new HashMap<>());
		model.createNewData();
		model.createNewEntryRow("lines");
		model.createNewEntryRow("lines");
		assertDoesNotThrow(() -> model.setEntryCurrentRowIndex("lines", 1));
	}

	/** Lock states are merged per control, policy, field and flag; a repeated title replaces the first. */
	@Test
	void lockStatesMergeAndTitlesReplace() {
		EditPages.open("demo_edit", "f2-proxy", null, "");
		IFormView view = DemoPages.view("f2-proxy");
		ClientViewProxy proxy = view.getService(IClientViewProxy.class);
		// Rows 0 and 1 share control, policy, key and flag, so they merge into r [0,1]. Row 2 has
		// a different flag and stays a separate entry.
		proxy.setLockState("lines", Map.of("o", "all", "k", "qty", "r", 0, "l", true));
		proxy.setLockState("lines", Map.of("o", "all", "k", "qty", "r", 1, "l", true));
		proxy.setLockState("lines", Map.of("o", "all", "k", "qty", "r", 2, "l", false));
		view.setFormTitle(new LocaleString("First"));
		view.setFormTitle(new LocaleString("Second"));
		List<Object> actions = view.getActionResult();
		assertEquals(JSON.parse("[[{\"o\":\"all\",\"v\":[{\"k\":\"qty\",\"l\":true,\"r\":[0,1]},{\"k\":\"qty\",\"l\":false,\"r\":[2]}]}]]"),
				call(actions, "lock"));
		// Only the last title is sent.
		assertEquals("[{\"zh_CN\":\"Second\"}]", params(actions, "setFormTitle").toJSONString());
	}

	/** The args of the first control method call of that name. */
	private static JSONArray call(Object actions, String method) {
		for (Object p : params(actions, "InvokeControlMethod")) {
			if (method.equals(((JSONObject) p).getString("methodname"))) {
				return ((JSONObject) p).getJSONArray("args");
			}
		}
		// Returns null when no call has that name.
		return null;
	}

	/**
	 * The args of the last control method call of that name, or null.
	 */
	private static JSONArray last(Object actions, String method) {
		JSONArray args = null;
		for (Object p : params(actions, "InvokeControlMethod")) {
			if (method.equals(((JSONObject) p).getString("methodname"))) {
				args = ((JSONObject) p).getJSONArray("args");
			}
		}
		return args;
	}
}
