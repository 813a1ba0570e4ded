// Stand-in for the platform's F7SelectedListSortEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;
import java.util.List;

/** The items of the F7 selected list reordered by the user: their values in the new order. */
public class F7SelectedListSortEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final List<String> sortItems;

	public F7SelectedListSortEvent(Object source, List<String> sortItems) {
		super(source);
		this.sortItems = sortItems;
	}

	public List<String> getSortItems() {
		return sortItems;
	}
}
