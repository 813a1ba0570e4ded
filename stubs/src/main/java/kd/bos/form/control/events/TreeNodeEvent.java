// Stand-in for the platform's TreeNodeEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A click on a tree node; a listener may cancel what follows it. */
public class TreeNodeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Object parentNodeId;
	private final Object nodeId;
	private boolean cancel;

	public TreeNodeEvent(Object source, Object nodeId) {
		this(source, null, nodeId);
	}

	public TreeNodeEvent(Object source, Object parentNodeId, Object nodeId) {
		super(source);
		this.parentNodeId = parentNodeId;
		this.nodeId = nodeId;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
