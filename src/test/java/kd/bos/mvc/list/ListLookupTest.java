/*
 * Opens a modal lookup list from a parent form page, selects two rows with requests and returns
 * them, so the parent's close callback records them in a static field. Full-name display is
 * switched on in the material's bill parameter for the test and reset in finally.
 */
package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import demo.DemoMetadata;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.DemoPages;
import kd.bos.param.ParameterReader;

/** L4: a lookup (F7) list shows the picked rows by full name and returns them to its parent's closed callback. */
class ListLookupTest {

	/** The parent page's callback: keeps what the lookup returned. */
	public static class Picked implements ICloseCallBack {
		/**
		 * The callback is given by class name, so the test cannot hold the instance; it reads the
		 * result from this static field.
		 */
		static Object returned;

		@Override
		public void closedCallBack(ClosedCallBackEvent e) {
			// Only the "pick" action id set on the show parameter keeps the data; a close with any
			// other id clears it.
			returned = "pick".equals(e.getActionId()) ? e.getReturnData() : null;
		}
	}

	@Test
	void pickedRowsReturnToTheParentPage() {
		FuzzySearch fullName = new FuzzySearch();
		fullName.setF7FullName(true);
		// Turns on F7 full-name display for demo_material, which the picked items' texts below
		// depend on.
		ParameterReader.loadBillParameterFormCache("demo_material").setFuzzySearch(fullName);
		try {
			DemoMetadata.register();
			DemoPages.config("demo_form", "l4-parent", ",\"rootPageId\":\"l4-parent\"" + DemoPages.VIEW);
			ListShowParameter lookup = new ListShowParameter();
			lookup.setFormId("demo_material_list");
			lookup.setBillFormId("demo_material");
			lookup.setLookUp(true);
			lookup.setMultiSelect(true);
			lookup.setPageId("l4");
			lookup.setPermissionItemId(DemoMetadata.VIEW);
			lookup.setCloseCallBack(new CloseCallBack(Picked.class.getName(), "pick"));
			lookup.getOpenStyle().setShowType(ShowType.Modal);
			// Showing the lookup from the parent view ties the lookup page to that parent and its
			// close callback.
			DemoPages.view("l4-parent").showForm(lookup);

			ListPages.call("l4", "", "loadData", "[]", "{}");
			ListPages.call("l4", "billlistap", "selectRows", "[[0,1]]", "{}");
			// Sorting the picked list with no sort fields makes it answer with addItems, whose
			// texts show the picked rows.
			JSONArray picked = (JSONArray) ListPages.action(ListPages.call("l4", "f7selectedlistap", "sort", "[[]]", "{}"), "addItems");
			assertEquals("Metal/Bolt", picked.getJSONObject(0).getString("text"));
			assertEquals("M2", picked.getJSONObject(1).getString("text"), "a row without full name shows its number");

			((AbstractListView) DemoPages.view("l4")).returnLookupData();
			assertEquals(2, ((ListSelectedRowCollection) Picked.returned).size());
			// The second picked row's primary key is 12.
			assertEquals(12L, ((ListSelectedRowCollection) Picked.returned).get(1).getPrimaryKeyValue());
		} finally {
			ParameterReader.loadBillParameterFormCache("demo_material").setFuzzySearch(null);
		}
	}
}
