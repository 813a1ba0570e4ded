// Stand-in for the platform's BuildTreeListFilterEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Raised when the list filter of a tree node is built; plugins add filters or cancel the default one. */
public class BuildTreeListFilterEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Object nodeId;
	private final List<QFilter> filters = new ArrayList<>();
	private boolean cancel;

	public BuildTreeListFilterEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	public Object getNodeId() {
		return nodeId;
	}

	/** The filters plugins add (a live list). */
	public List<QFilter> getFilters() {
		return filters;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
