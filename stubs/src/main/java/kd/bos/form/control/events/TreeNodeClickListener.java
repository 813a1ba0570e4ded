// Stand-in for the platform's TreeNodeClickListener: plain; only the members this project calls.
package kd.bos.form.control.events;

/** Receives tree node clicks. */
public interface TreeNodeClickListener {
	void treeNodeClick(TreeNodeEvent evt);
}
