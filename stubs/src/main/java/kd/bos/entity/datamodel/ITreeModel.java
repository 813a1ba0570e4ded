// Stand-in for the platform's ITreeModel: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

/** The data model of a tree list. */
public interface ITreeModel {

	TreeNode getRoot();

	void setRoot(TreeNode root);

	boolean isRootVisable();

	Object getCurrentNodeId();

	void setCurrentNodeId(Object currentNodeId);

	List<QFilter> getTreeFilter();

	TreeNode refreshNode(Object nodeId);

	QFilter getListFilter();

	GroupProp getGroupProp();
}
