// Stand-in for the platform's Container: plain; only the members this project calls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

/** A control holding child controls; the host adds them to getItems(). */
public class Container extends Control {
	private final List<Control> items = new ArrayList<>();
	private List<String> collapseFields = new ArrayList<>();

	public Container() {
	}

	public Container(String key) {
		super(key);
	}

	/** The child controls, in layout order (a live list). */
	public List<Control> getItems() {
		return items;
	}

	/** Binds every child control to the same data. */
	@Override
	public void bindData(BindingContext bindingContext) {
		for (Control item : items) {
			item.bindData(bindingContext);
		}
	}

	/** Keys of the fields folded into this container's collapsible area. */
	public List<String> getCollapseFields() {
		return collapseFields;
	}

	/** Hides the given fields inside the collapsible area. */
	public void setCollapseFieldsVisible(String policy, List<String> hiddenFields) {
		if (hiddenFields == null || hiddenFields.isEmpty()) {
			return;
		}
		sendKeysAction("setVisible", "visible", policy, Boolean.FALSE, hiddenFields.toArray());
	}
}
