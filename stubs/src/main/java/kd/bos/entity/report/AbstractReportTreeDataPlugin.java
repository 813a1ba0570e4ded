// Stand-in for the platform's AbstractReportTreeDataPlugin: plain; only the members this project calls.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/** The data plugin of a report tree: returns the nodes under a parent (null for the first level). */
public abstract class AbstractReportTreeDataPlugin {

	public abstract List<TreeNode> query(ReportQueryParam queryParam, Object parentId) throws Throwable;
}
