/*
 * Runs operations on demo_edit pages two ways: a posted context-menu click on the save item, and
 * FormView.invokeOperation by key. It then checks the stored data through
 * BusinessDataServiceHelper, and the OperateOption variables the view put on the operation it last
 * ran for that key.
 */
package kd.bos.mvc.form;

import static kd.bos.mvc.form.EditPages.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.DemoTest;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** F3: an operation run on a form, by a menu item or by invokeOperation, with the options this layer sets. */
class FormOperationTest extends DemoTest {

	@Test
	void menuItemSavesAndDeleteRemoves() {
		// A null root makes the page its own root.
		EditPages.open("demo_edit", "f3-edit", null, "");
		FormView view = (FormView) DemoPages.view("f3-edit");
		// The name field is posted in the same request as the click, so the save stores the posted
		// value.
		EditPages.post("f3-edit", new JSONObject(), new JSONArray(List.of(field("name", null, "Saved by menu"))),
				"contextMenuClick", "menu", "tbmain.save");
		DynamicObject data = view.getModel().getDataEntity();
		// Reloads by the entity's primary key, so the check reads what was saved, not the page's
		// model.
		DynamicObject stored = BusinessDataServiceHelper.loadSingle(data.getPkValue(), data.getDataEntityType());
		assertEquals("Saved by menu", stored.getString("name"));

		// Runs on the same view and the same data entity that the menu save stored.
		OperationResult result = view.invokeOperation("delete");
		assertTrue(result.isSuccess());
		assertEquals(List.of(data.getPkValue()), result.getSuccessPkIds());
		assertNull(BusinessDataServiceHelper.loadSingle(data.getPkValue(), data.getDataEntityType()));
	}

	/** The options the view puts on the operation, with or without an option of the caller's. */
	@Test
	void optionsSetOnTheOperation() {
		EditPages.open("demo_edit", "f3-options", null, "");
		FormView view = (FormView) DemoPages.view("f3-options");
		// Called with no option at all; the variables below come from the view alone.
		view.invokeOperation("save");
		OperateOption option = view.getOperation("save").getOption();
		assertEquals("true", option.getVariableValue("bos_support_bigdata_aysn"));
		assertEquals("true", option.getVariableValue("bos_fromFormViewOp"));
		assertEquals("false", option.getVariableValue("ignoreassignperson"));
		assertTrue(option.containsVariable("SpecialDataPerm_CurrentAppId"));

		// Without an option the view makes one, and its flags reach the operation.
		view.invokeOperation("save", (OperateOption) null);
		// Operation lookup ignores the case of the key.
		assertSame(view.getOperation("save"), view.getOperation("SAVE"));
		option = view.getOperation("save").getOption();
		assertEquals("true", option.getVariableValue("bos_fromFormViewOp"));
		assertEquals("true", option.getVariableValue("bos.catch_after_execute_operation_transaction_exception"));
		assertFalse(option.containsVariable("ignoreassignperson"), "an empty option gets no assigned-person flag");

		view.invokeOperation("delete");
		// The view sets this confirm message on the delete operation.
		assertEquals("删除该记录后将无法恢复，\r\n确定删除？", view.getOperation("delete").getConfirmMessage());
	}
}
