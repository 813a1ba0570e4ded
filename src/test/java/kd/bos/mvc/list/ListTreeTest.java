/*
 * Drives the material list page "l5" through the demo host: it opens the page, reads the group
 * tree and grid rows out of the returned JSON actions, clicks tree nodes and checks which material
 * numbers stay in the grid. It then works on the page's TreeListModel directly to add, move and
 * delete a group, checking both the tree and the stored group records. The finally block moves
 * group 2 back under group 1 and deletes group 4, so the shared demo data is as it was for other
 * tests.
 */
package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mvc.DemoPages;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** L5: the group tree beside the material list filters the grid by the clicked node; a plugin adds, moves and deletes groups. */
class ListTreeTest {

	/**
	 * Joins the "number" cell of every row in the answer's setData action, separated by spaces.
	 * The cell's position is looked up in the page's dataindex map, so column order does not
	 * matter. An empty grid gives "".
	 */
	private static String texts(JSONArray answer) {
		JSONObject page = (JSONObject) ListPages.action(answer, "setData");
		StringBuilder names = new StringBuilder();
		for (Object row : page.getJSONArray("rows")) {
			names.append(((JSONArray) row).getString(page.getJSONObject("dataindex").getIntValue("number"))).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	void nodeClickFiltersTheGridAndGroupNodesChange() {
		// The opening answer carries both the tree (updateNode) and the first grid page (setData),
		// so both are read from one call.
		JSONArray answer = ListPages.open("demo_material_list", "demo_material", "l5", "");
		JSONObject root = (JSONObject) ListPages.action(answer, "updateNode");
		assertEquals("Metal", root.getJSONArray("children").getJSONObject(0).getString("text"));
		assertEquals("M1 M2 M3", texts(answer));
		// The click arguments are the parent id and the clicked node id. Group 1 keeps its own
		// rows and those of the groups below it, while group 2 alone keeps only M2.
		assertEquals("M1 M2", texts(ListPages.call("l5", "treeview", "treeNodeClick", "[\"\",\"1\"]", "{}")), "the group and its lower groups");
		assertEquals("M2", texts(ListPages.call("l5", "treeview", "treeNodeClick", "[\"1\",\"2\"]", "{}")));

		ListView view = (ListView) DemoPages.view("l5");
		view.setBillFormId("demo_material");
		assertEquals("demo_material", view.getBillFormId(), "set on a list page without a filter panel");
		// A model built afresh for the same page, with its page cache and plugin proxy, picks up
		// the page's current node, so its list filter is already on "group".
		TreeListModel fresh = new TreeListModel("l5", view.getListModel().getDataEntityType());
		fresh.setCache(view.getPageCache());
		fresh.setPluginProxy((ListViewPluginProxy) view.getService(FormViewPluginProxy.class));
		assertEquals("group", fresh.getListFilter().getProperty(), "a new model of the page filters by its current node");

		TreeListModel model = (TreeListModel) view.getTreeListView().getTreeModel();
		String rootId = model.getRoot().getId();
		// The long number puts group 4 below the group whose long number is 01.0101, so moving
		// that group must also rewrite group 4's prefix.
		DemoPages.store("demo_group", 4L, "number", "03", "name", "Glass", "longnumber", "01.0101.03");
		try {
			model.addNode(rootId, new TreeNode(rootId, "4", "Glass"));
			view.getTreeListView().refreshTreeNode(rootId);
			// Moves group 2 under group 3. Afterwards node 3 shows Steel as its child, clicking 3
			// gives M2 and M3, and clicking 1 gives only M1.
			assertTrue(model.treeNodeUpdate(2L, 3L, model.getGroupProp()));
			assertEquals("Steel", model.refreshNode("3").getChildren().get(0).getText(), "moved under Wood");
			assertEquals("M2 M3", texts(ListPages.call("l5", "treeview", "treeNodeClick", "[\"\",\"3\"]", "{}")), "its rows are under Wood now");
			assertEquals("M1", texts(ListPages.call("l5", "treeview", "treeNodeClick", "[\"\",\"1\"]", "{}")));
			// The moved group's prefix changes from 01 to 02, and group 4's long number follows:
			// 01.0101.03 becomes 02.0101.03.
			assertEquals("02.0101.03", BusinessDataServiceHelper.loadSingleFromCache(4L, "demo_group", null).getString("longnumber"), "and its lower group's");
			// deleteGroup removes the stored record and deleteNode removes the in-memory tree
			// node. Both are needed for the two null checks that follow.
			assertTrue(model.deleteGroup(new Object[] { 4L }).isSuccess());
			model.deleteNode(model.getRoot().getTreeNode("4"), true);
			assertNull(model.getRoot().getTreeNode("4"));
			assertNull(BusinessDataServiceHelper.loadSingleFromCache(4L, "demo_group", null));
		} finally {
			model.treeNodeUpdate(2L, 1L, model.getGroupProp());
			BusinessDataServiceHelper.delete("demo_group", 4L);
		}
	}
}
