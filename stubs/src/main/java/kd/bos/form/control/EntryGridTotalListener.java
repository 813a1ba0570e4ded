// Stand-in for the platform's EntryGridTotalListener: plain; only the members this project calls.
package kd.bos.form.control;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;

/** Re-totals an entry grid (lazily, when the response is built) after its rows or values change. */
public class EntryGridTotalListener implements IDataModelChangeListener {
	private final IFormView view;

	public EntryGridTotalListener(IFormView view) {
		this.view = view;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();
		IDataEntityType parent = property == null ? null : property.getParent();
		if (parent instanceof EntryType) {
			summary(parent.getName());
		}
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		summary(e.getEntryProp().getName());
	}

	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		summary(e.getEntryProp().getName());
	}

	private void summary(String entryKey) {
		Control grid = view.getControl(entryKey);
		if (grid instanceof EntryGrid) {
			((EntryGrid) grid).summary(true);
		}
	}
}
