// Stand-in for the platform's RefreshNodeEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

/** Sent when tree nodes are refreshed; no child nodes are supplied here (null). */
public class RefreshNodeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private Object nodeId;
	private List<Object> nodeIds;
	private List<TreeNode> childNodes;

	public RefreshNodeEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	public RefreshNodeEvent(Object source, List<Object> nodeIds) {
		super(source);
		this.nodeIds = nodeIds;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public List<TreeNode> getChildNodes() {
		return childNodes;
	}
}
