// Stand-in for the platform's TreeNode: plain; only the members this project calls.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A node of a tree: id, parent id, text, long number, open flag and child nodes. */
public class TreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String parentid;
	private String text;
	private String longNumber;
	private boolean isOpened;
	private List<TreeNode> children;

	public TreeNode() {
	}

	public TreeNode(String parentid, String id, String text) {
		this.parentid = parentid;
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLongNumber() {
		return longNumber;
	}

	public void setLongNumber(String longNumber) {
		this.longNumber = longNumber;
	}

	public boolean getIsOpened() {
		return isOpened;
	}

	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	/** The child nodes; null until children are given. */
	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	public void addChildren(List<TreeNode> nodes) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.addAll(nodes);
	}

	/** This node or the descendant with the id; null when there is none. */
	public TreeNode getTreeNode(String nodeId) {
		if (nodeId == null) {
			return null;
		}
		if (nodeId.equals(id)) {
			return this;
		}
		if (children != null) {
			for (TreeNode child : children) {
				TreeNode found = child.getTreeNode(nodeId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Removes the descendant with the id, with its own children. */
	public void deleteChildNode(String nodeId) {
		if (children == null || nodeId == null) {
			return;
		}
		for (Iterator<TreeNode> it = children.iterator(); it.hasNext();) {
			TreeNode child = it.next();
			if (nodeId.equals(child.getId())) {
				it.remove();
				return;
			}
			child.deleteChildNode(nodeId);
		}
	}
}
