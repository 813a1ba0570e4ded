// Stand-in for the platform's ListGridView: plain; only the members this project calls.
package kd.bos.list;

import kd.bos.form.container.Container;

/** A grid view of a bill list; its items are the columns of that view. */
public class ListGridView extends Container implements IListChild {

	public ListGridView() {
	}

	public ListGridView(String key) {
		super(key);
	}
}
