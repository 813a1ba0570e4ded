// Stand-in for the platform's ReportTreeResult: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

/** The nodes a tree report's data plugin returned. */
public class ReportTreeResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<TreeNode> nodes = new ArrayList<>();

	public ReportTreeResult(List<TreeNode> nodes) {
		if (nodes != null) {
			this.nodes.addAll(nodes);
		}
	}

	public List<TreeNode> getNodes() {
		return nodes;
	}
}
