/*
 * Handles a click on a report tree node by deciding whether the click should start a query, then
 * submitting the page's cached query parameters together with the selection to the report list.
 * When the tree is bound to a base entity, the node id is first loaded as a business object and
 * that object is passed on. Otherwise the raw node id is passed. hasLeaf decides whether the click
 * counts, and queryReportList submits only when the view has a report list.
 */
package kd.bos.mvc.report.click;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ReportTreeNodeClick {

	private ReportTreeNodeClick() {
		throw new IllegalStateException("ReportTreeNodeClick Utility class");
	}

	public static void treeNodeClick(TreeNodeEvent evt, ReportView view) {
		ReportTree tree = (ReportTree) evt.getSource();
		TreeNode node = tree.getTreeNode(evt.getNodeId().toString());

		if (hasLeaf(tree, node)) {
			Object selectedObj = node.getId();
			ReportList reportList = view.getReportList();

			if (!StringUtils.isEmpty(tree.getBaseEntityId())) {
				MainEntityType entityType = EntityMetadataCache.getDataEntityTypeById(tree.getBaseEntityId());
				DynamicObject[] selectedObjs = BusinessDataServiceHelper.load(new Object[] { node.getId() }, entityType);
				if (selectedObjs != null && selectedObjs.length > 0) {
					queryReportList(selectedObjs[0], view);
				} else if (reportList != null) {
					reportList.initEmptyGrid();
					view.getPageCache().put("isReportSearching", "false");
				}
			} else {
				queryReportList(selectedObj, view);
			}

		}
	}

	private static boolean hasLeaf(ReportTree tree, TreeNode node) {
		// Returns true whenever leaf-only querying is off. Otherwise it returns true only for an
		// existing node whose children list is null or empty; for example, a node with two
		// children returns false and the click is ignored.
		return (!tree.isLeafNodeQuery() || (tree.isLeafNodeQuery() && node != null
				&& (node.getChildren() == null || node.getChildren().isEmpty())));
	}

	private static void queryReportList(Object selectedObj, ReportView view) {
		ReportList reportList = view.getReportList();
		if (reportList != null) {
			reportList.submitTask(view.getReportCache().getReportQueryParam(view.getPageId()),
					selectedObj);
		}
	}

}
