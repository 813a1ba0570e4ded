// Stand-in for the platform's ITreeListView: plain; only the members this project calls.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;

/** The group tree beside a list: its tree control, its model and node refreshes. */
public interface ITreeListView {

	/** Binds the tree view to the list view and its "treeview" control. */
	void initialize(IListView listView, Control treeView);

	ITreeModel getTreeModel();

	TreeView getTreeView();

	void addTreeNodeClickListener(TreeNodeClickListener listener);

	void focusRootNode();

	void refresh();

	void refreshTreeView();

	void refreshTreeNode(String nodeId);

	void refreshTreeNode(String nodeId, boolean focus);
}
