// Stand-in for the platform's TreeView: plain; only the members this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/** A tree control; a node click (client method "treeNodeClick") reaches the node-click listeners. */
public class TreeView extends Control {
	private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

	public TreeView() {
	}

	public TreeView(String key) {
		super(key);
	}

	public void addTreeNodeClickListener(TreeNodeClickListener listener) {
		treeNodeClickListeners.add(listener);
	}

	public void treeNodeClick(String parentNodeId, Object nodeId) {
		TreeNodeEvent evt = new TreeNodeEvent(this, parentNodeId, nodeId);
		for (TreeNodeClickListener listener : new ArrayList<>(treeNodeClickListeners)) {
			listener.treeNodeClick(evt);
		}
	}

	/** Sends a node (with its children) to the client. */
	public void updateNode(TreeNode node) {
		invoke("updateNode", node);
	}

	public void expand(String nodeId) {
		invoke("expand", nodeId);
	}

	/** Selects a node on the client. */
	public void focusNode(TreeNode node) {
		invoke("focus", node);
	}

	private void invoke(String methodName, Object arg) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), methodName, arg);
		}
	}

	/** The state map of one tree: "focusNodeId", "checkedNodes" and "expandedNodes" (node maps with an "id"). */
	public static class TreeState {
		private static final String CHECKED_NODES = "checkedNodes";
		private static final String FOCUS_NODE_ID = "focusNodeId";

		private final String key;
		private final Map<String, Object> state;

		public TreeState(String key, Map<String, Object> state) {
			this.key = key;
			this.state = state;
		}

		public String getKey() {
			return key;
		}

		public Map<String, Object> getState() {
			return state;
		}

		/** Adds the nodes to the checked nodes (a node already checked, by id, is kept once). */
		@SuppressWarnings("rawtypes")
		public void check(List<? extends Map> nodes) {
			List<Object> checked = getCheckedNodes();
			for (Map node : nodes) {
				Object id = node.get("id");
				boolean present = false;
				for (Object o : checked) {
					if (o instanceof Map && id != null && id.equals(((Map) o).get("id"))) {
						present = true;
						break;
					}
				}
				if (!present) {
					checked.add(node);
				}
			}
			state.put(CHECKED_NODES, checked);
		}

		public String getFocusNodeId() {
			Object id = state.get(FOCUS_NODE_ID);
			return id == null ? null : id.toString();
		}

		public List<Object> getCheckedNodes() {
			return listOf(CHECKED_NODES);
		}

		private List<Object> listOf(String name) {
			Object value = state.get(name);
			List<Object> list = value instanceof List ? new ArrayList<>((List<?>) value) : new ArrayList<>();
			return list;
		}
	}
}
