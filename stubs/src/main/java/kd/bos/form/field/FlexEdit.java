// Stand-in for the platform's FlexEdit: plain; only the members this project calls.
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.flex.IFlexEdit;

/**
 * A flex field: its dimensions (the properties of the flex entity type) are edited in a flex model of
 * their own, one per row of the field's entry (row 0 for a header field), made by the view.
 */
public class FlexEdit extends FieldEdit implements IFlexEdit {
	private final MainEntityType flexType;
	private final Map<Integer, IDataModel> flexModels = new HashMap<>();

	public FlexEdit(String key, MainEntityType flexType) {
		super(key);
		this.flexType = flexType;
	}

	/** The dimension's edit at the current row of the field's entry. */
	@Override
	public Control getFlexControl(String key) {
		String entry = getEntryKey();
		return getFlexControl(key, entry == null ? 0 : getModel().getEntryCurrentRowIndex(entry));
	}

	/** The dimension's edit at the row: it posts into that row's flex model; null for an unknown dimension. */
	@Override
	public Control getFlexControl(String key, int row) {
		if (flexType.getProperty(key) == null) {
			return null;
		}
		FieldEdit edit = new FieldEdit(key) {
			@Override
			public IDataModel getModel() {
				return getFlexModel(row);
			}
		};
		edit.setView(getView());
		return edit;
	}

	/** The flex model of the row, created (with new data) on first use. */
	public IDataModel getFlexModel(int row) {
		return flexModels.computeIfAbsent(row, r -> {
			IDataModel model = getView().createFlexModel(null, flexType);
			model.createNewData();
			return model;
		});
	}
}
