// Stand-in for the platform's F7SelectedList: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.ValueTextItem;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListSortEvent;

/**
 * The list of rows picked so far in a multi-select lookup list. It keeps its items and sends them to the
 * client; client requests remove, removeAll and sort call the listeners added to it.
 */
public class F7SelectedList extends Control {
	private final List<ValueTextItem> items = new ArrayList<>();
	private final List<Consumer<F7SelectedListRemoveEvent>> removeListeners = new ArrayList<>();
	private final List<Consumer<F7SelectedListRemoveEvent>> removeAllListeners = new ArrayList<>();
	private final List<Consumer<F7SelectedListSortEvent>> sortListeners = new ArrayList<>();

	public F7SelectedList() {
	}

	public F7SelectedList(String key) {
		super(key);
	}

	public List<ValueTextItem> getItems() {
		return items;
	}

	/** Shows the given items (replacing the shown ones). */
	public void addItems(List<ValueTextItem> newItems) {
		items.clear();
		if (newItems != null) {
			items.addAll(newItems);
		}
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "addItems", new ArrayList<>(items));
		}
	}

	/** Clears the shown items. */
	public void removeAllItemsByClient() {
		items.clear();
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "removeAllItems");
		}
	}

	public void addF7SelectedListRemoveListener(Consumer<F7SelectedListRemoveEvent> l) {
		removeListeners.add(l);
	}

	public void addF7SelectedListRemoveAllListener(Consumer<F7SelectedListRemoveEvent> l) {
		removeAllListeners.add(l);
	}

	public void addF7SelectedListSortListener(Consumer<F7SelectedListSortEvent> l) {
		sortListeners.add(l);
	}

	/** Client request: the item with the given value was removed. */
	public void remove(String value) {
		items.removeIf(i -> value != null && value.equals(i.getValue()));
		F7SelectedListRemoveEvent e = new F7SelectedListRemoveEvent(this, value);
		for (Consumer<F7SelectedListRemoveEvent> l : new ArrayList<>(removeListeners)) {
			l.accept(e);
		}
	}

	/** Client request: all items were removed. */
	public void removeAll() {
		items.clear();
		F7SelectedListRemoveEvent e = new F7SelectedListRemoveEvent(this, null);
		for (Consumer<F7SelectedListRemoveEvent> l : new ArrayList<>(removeAllListeners)) {
			l.accept(e);
		}
	}

	/** Client request: the items were reordered (their values in the new order). */
	public void sort(List<String> values) {
		F7SelectedListSortEvent e = new F7SelectedListSortEvent(this, values);
		for (Consumer<F7SelectedListSortEvent> l : new ArrayList<>(sortListeners)) {
			l.accept(e);
		}
	}
}
