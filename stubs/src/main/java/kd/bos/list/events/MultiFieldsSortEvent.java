// Stand-in for the platform's MultiFieldsSortEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/** Asks plugins for the fields the list may be sorted by together. */
public class MultiFieldsSortEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private List<String> multiSortFields = new ArrayList<>();

	public MultiFieldsSortEvent(Object source) {
		super(source);
	}

	public List<String> getMultiSortFields() {
		return multiSortFields;
	}

	public void setMultiSortFields(List<String> multiSortFields) {
		this.multiSortFields = multiSortFields;
	}
}
