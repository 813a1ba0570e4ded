// Stand-in for the platform's ModelEventProxy: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * Passes a model's events to its listeners, in the order they were added, and then to the extra
 * receivers the model supplies (the view's plugins).
 */
public class ModelEventProxy {

	private final List<IDataModelListener> listeners = new ArrayList<>();
	private final List<IDataModelChangeListener> changeListeners = new ArrayList<>();
	private final Supplier<List<?>> extraReceivers;

	public ModelEventProxy(Supplier<List<?>> extraReceivers) {
		this.extraReceivers = extraReceivers;
	}

	public void addDataModelListener(IDataModelListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addDataModelChangeListener(IDataModelChangeListener listener) {
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	public void clear() {
		listeners.clear();
		changeListeners.clear();
	}

	public void fireAfterCreateNewData(EventObject e) {
		toListeners(l -> l.afterCreateNewData(e));
	}

	public void fireLoadData(LoadDataEventArgs e) {
		toListeners(l -> l.loadData(e));
	}

	public void fireAfterCopyeData(EventObject e) {
		toListeners(l -> l.afterCopyData(e));
	}

	public void firePropertyChanged(PropertyChangedArgs e) {
		toChangeListeners(l -> l.propertyChanged(e));
	}

	public void fireBeforeAddRow(BeforeAddRowEventArgs e) {
		toChangeListeners(l -> l.beforeAddRow(e));
	}

	public void fireAfterAddRow(AfterAddRowEventArgs e) {
		toChangeListeners(l -> l.afterAddRow(e));
	}

	public void fireBeforeDeleteRow(BeforeDeleteRowEventArgs e) {
		toChangeListeners(l -> l.beforeDeleteRow(e));
	}

	public void fireAfterDeleteRow(AfterDeleteRowEventArgs e) {
		toChangeListeners(l -> l.afterDeleteRow(e));
	}

	public void fireAfterMoveEntryUp(AfterMoveEntryEventArgs e) {
		toChangeListeners(l -> l.afterMoveEntryUp(e));
	}

	public void fireAfterMoveEntryDown(AfterMoveEntryEventArgs e) {
		toChangeListeners(l -> l.afterMoveEntryDown(e));
	}

	public void fireAfterSetEntryTop(AfterMoveEntryEventArgs e) {
		toChangeListeners(l -> l.afterSetEntryTop(e));
	}

	public void fireAfterSetEntryBottom(AfterMoveEntryEventArgs e) {
		toChangeListeners(l -> l.afterSetEntryBottom(e));
	}

	private void toListeners(Consumer<IDataModelListener> call) {
		for (IDataModelListener l : new ArrayList<>(listeners)) {
			call.accept(l);
		}
		for (Object receiver : extras()) {
			if (receiver instanceof IDataModelListener && !listeners.contains(receiver)) {
				call.accept((IDataModelListener) receiver);
			}
		}
	}

	private void toChangeListeners(Consumer<IDataModelChangeListener> call) {
		for (IDataModelChangeListener l : new ArrayList<>(changeListeners)) {
			call.accept(l);
		}
		for (Object receiver : extras()) {
			if (receiver instanceof IDataModelChangeListener && !changeListeners.contains(receiver)) {
				call.accept((IDataModelChangeListener) receiver);
			}
		}
	}

	private List<?> extras() {
		List<?> extra = extraReceivers == null ? null : extraReceivers.get();
		return extra == null ? new ArrayList<>() : extra;
	}
}
