package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.ListViewPluginProxy;

/**
 * 树形列表视图：列表左侧的分组树
 *
 * Owns the list's "treeview" control and its model, a TreeListModel over the list's entity (page
 * cache and list plugin proxy set on it). The tree is built when first needed: the root, then
 * getDefaultQueryLevel levels of group nodes. A click on a node makes it the current node, loads
 * and expands its children when the model asks for it (isNodeClickExpand), then reaches the
 * listeners added here; the list view's listener filters the grid by the node.
 */
public class TreeListView implements ITreeListView {

	private TreeView treeView;

	private TreeListModel treeModel;

	/**
	 * Run in the order added, after the model has made the clicked node current.
	 */
	private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

	@Override
	public void initialize(IListView listView, Control treeView) {
		this.treeView = (TreeView) treeView;
		EntityType entityType = listView.getListModel().getDataEntityType();
		treeModel = new TreeListModel(listView.getPageId(), entityType);
		treeModel.setCache(listView.getPageCache());
		// The page's plugin proxy must be a ListViewPluginProxy, or this cast throws.
		treeModel.setPluginProxy((ListViewPluginProxy) listView.getService(FormViewPluginProxy.class));
		// A list without a tree control still gets a model. Every call on treeView below checks it
		// for null.
		if (this.treeView != null) {
			this.treeView.addTreeNodeClickListener(new TreeNodeClickListener() {
				@Override
				public void treeNodeClick(TreeNodeEvent evt) {
					onTreeNodeClick(evt);
				}
			});
		}
		// The tree is built only when the model has no root yet.
		if (treeModel.getRoot() == null) {
			refreshTreeView();
		}
	}

	@Override
	public void addTreeNodeClickListener(TreeNodeClickListener listener) {
		treeNodeClickListeners.add(listener);
	}

	@Override
	public ITreeModel getTreeModel() {
		return treeModel;
	}

	@Override
	public TreeView getTreeView() {
		return treeView;
	}

	/**
	 * 节点点击：设为当前节点，按需加载并展开子节点，再通知监听者
	 */
	private void onTreeNodeClick(TreeNodeEvent evt) {
		Object nodeId = evt.getNodeId();
		// A click without a node id still reaches the listeners. Only the model update is skipped.
		if (nodeId != null) {
			treeModel.setCurrentNodeId(nodeId);
			// Nothing is refreshed before the tree has been built.
			if (treeModel.isNodeClickExpand() && treeModel.getRoot() != null) {
				TreeNode node = treeModel.refreshNode(nodeId);
				if (node != null && treeView != null) {
					treeView.updateNode(node);
					treeView.expand(nodeId.toString());
				}
			}
		}
		// A copy is walked, so a listener may add listeners without a
		// ConcurrentModificationException.
		for (TreeNodeClickListener listener : new ArrayList<>(treeNodeClickListeners)) {
			listener.treeNodeClick(evt);
		}
	}

	/**
	 * 重建整棵树：新的根节点及默认层级的分组节点，根节点为当前节点
	 */
	@Override
	public void refreshTreeView() {
		TreeNode root = treeModel.createRootNode();
		treeModel.setRoot(root);
		// levels counts the nodes refreshed down each path. 1 refreshes only the root, 2 also each
		// child of the root, and 0 or less refreshes none.
		loadChildren(root, treeModel.getDefaultQueryLevel());
		if (treeView != null) {
			// The whole tree is sent once, after all levels are loaded.
			treeView.updateNode(treeModel.getRoot());
			treeView.focusNode(treeModel.getRoot());
		}
	}

	private void loadChildren(TreeNode node, int levels) {
		if (node == null || levels <= 0) {
			return;
		}
		TreeNode refreshed = treeModel.refreshNode(node.getId());
		if (refreshed != null && refreshed.getChildren() != null && levels > 1) {
			// A copy is walked, so refreshing a child cannot disturb this loop.
			for (TreeNode child : new ArrayList<>(refreshed.getChildren())) {
				loadChildren(child, levels - 1);
			}
		}
	}

	/**
	 * 刷新树：重建整棵树
	 */
	@Override
	public void refresh() {
		refreshTreeView();
	}

	/**
	 * 定位根节点：根节点设为当前节点并在界面选中；尚无根节点时先建树
	 */
	@Override
	public void focusRootNode() {
		TreeNode root = treeModel.getRoot();
		if (root == null) {
			refreshTreeView();
			// refreshTreeView already focuses the new root.
			return;
		}
		treeModel.setCurrentNodeId(root.getId());
		if (treeView != null) {
			treeView.focusNode(root);
		}
	}

	/**
	 * 把模型中已刷新的节点发送到界面，并保持当前节点的选中
	 */
	@Override
	public void refreshTreeNode(String nodeId) {
		refreshTreeNode(nodeId, true);
	}

	/**
	 * 把模型中已刷新的节点发送到界面
	 *
	 * @param focusCurrentNode 是否重新选中当前节点
	 */
	@Override
	public void refreshTreeNode(String nodeId, boolean focusCurrentNode) {
		TreeNode root = treeModel.getRoot();
		if (root == null || nodeId == null || treeView == null) {
			return;
		}
		// Ids not found in the model's tree are ignored.
		TreeNode node = root.getTreeNode(nodeId);
		if (node == null) {
			return;
		}
		treeView.updateNode(node);
		// The current node is re-selected only when it is still in the tree.
		if (focusCurrentNode && treeModel.getCurrentNodeId() != null) {
			TreeNode currentNode = root.getTreeNode(treeModel.getCurrentNodeId().toString());
			if (currentNode != null) {
				treeView.focusNode(currentNode);
			}
		}
	}
}
