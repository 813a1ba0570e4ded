// Stand-in for the platform's Toolbar: plain; only the members this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

/** A toolbar; an item click (client method "itemClick") reaches the item-click listeners, then runs the item's operation. */
public class Toolbar extends Container {
	private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

	public Toolbar() {
	}

	public Toolbar(String key) {
		super(key);
	}

	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}

	/** Fires beforeItemClick to each listener; unless one cancelled, runs the item's operation (if it has one) on the view. */
	public void itemClick(String itemKey, String operationKey) {
		BeforeItemClickEvent evt = new BeforeItemClickEvent(this, itemKey, operationKey);
		for (ItemClickListener listener : new ArrayList<>(itemClickListeners)) {
			listener.beforeItemClick(evt);
			if (evt.isCancel()) {
				return;
			}
		}
		if (operationKey != null && !operationKey.isEmpty() && view != null) {
			view.invokeOperation(operationKey);
		}
	}
}
