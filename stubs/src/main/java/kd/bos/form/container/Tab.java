// Stand-in for the platform's Tab: plain; only the members this project calls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/** A tab control; its items are the tab pages. */
public class Tab extends Container {

	public Tab() {
	}

	public Tab(String key) {
		super(key);
	}

	/** All pages, unfiltered (a copy). */
	public List<Control> getNoFilterItems() {
		return new ArrayList<>(getItems());
	}
}
