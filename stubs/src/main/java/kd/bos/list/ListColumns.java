// Stand-in for the platform's ListColumns: plain; only the members this project calls.
package kd.bos.list;

import kd.bos.form.container.Container;

/** Shared rule of the list columns: which grid view a column belongs to. */
final class ListColumns {

	private ListColumns() {
	}

	static String parentViewKey(String own, Container parent) {
		if (own != null) {
			return own;
		}
		if (parent instanceof IListColumn) {
			return ((IListColumn) parent).getParentViewKey();
		}
		if (parent instanceof IListChild) {
			return parent.getKey();
		}
		return null;
	}
}
