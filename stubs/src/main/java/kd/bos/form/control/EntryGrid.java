// Stand-in for the platform's EntryGrid: plain; only the members this project calls.
package kd.bos.form.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.MaterielProp;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;

/**
 * The grid of an entry. Its items are the column field edits. A row is sent to the client as
 * [rowIndex, seq (rowIndex + 1), value of each column in item order]; getDataIndex() maps the
 * column control keys to their positions.
 */
public class EntryGrid extends AbstractGrid {
	private static final int FIRST_VALUE_INDEX = 2;

	private String entryKey;
	private int pageRow;
	private boolean needPaged;
	private boolean splitPage;
	private List<String> subEntryGrids = new ArrayList<>();

	public EntryGrid() {
	}

	public EntryGrid(String key) {
		super(key);
	}

	/** The entry shown; the control key when none was set. */
	public String getEntryKey() {
		return entryKey != null ? entryKey : getKey();
	}

	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	public boolean isNeedPaged() {
		return needPaged;
	}

	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	/** Keys of the sub-entry grids under this grid. */
	public List<String> getSubEntryGrids() {
		return subEntryGrids;
	}

	/** The column field edits, in item order. */
	public List<FieldEdit> getFieldEdits() {
		List<FieldEdit> edits = new ArrayList<>();
		for (Control item : getItems()) {
			if (item instanceof FieldEdit) {
				edits.add((FieldEdit) item);
			}
		}
		return edits;
	}

	/** Column control key -> position in a row sent to the client. */
	public Map<String, Integer> getDataIndex() {
		Map<String, Integer> dataIndex = new LinkedHashMap<>();
		int index = FIRST_VALUE_INDEX;
		for (FieldEdit edit : getFieldEdits()) {
			dataIndex.put(edit.getKey(), index++);
		}
		return dataIndex;
	}

	/** The row of the binding context as it is sent to the client. */
	public List<Object> getRowBindValue(BindingContext bindingContext) {
		Object data = bindingContext.getDataEntity();
		return rowValue(data instanceof DynamicObject ? (DynamicObject) data : null, bindingContext.getRowIndex());
	}

	/** Sends the entry rows of the model (the current page when the grid is split into pages) as the grid's "data" state. */
	@Override
	public void bindData(BindingContext bindingContext) {
		IClientViewProxy proxy = getClientViewProxy();
		IDataModel model = getModel();
		if (proxy == null || model == null) {
			return;
		}
		DynamicObjectCollection entryRows = model.getEntryEntity(getEntryKey());
		List<DynamicObject> all = entryRows == null ? new ArrayList<>() : new ArrayList<>(entryRows);
		int pageRows = all.size();
		int pageIndex = 1;
		int from = 0;
		int to = all.size();
		if (splitPage) {
			GridState state = getEntryState();
			pageRows = state.getPageRows() > 0 ? state.getPageRows() : pageRow;
			if (pageRows > 0) {
				pageIndex = Math.max(1, state.getCurrentPageIndex());
				from = Math.min(all.size(), (pageIndex - 1) * pageRows);
				to = Math.min(all.size(), from + pageRows);
			} else {
				pageRows = all.size();
			}
		}
		List<Object> rows = new ArrayList<>();
		for (int i = from; i < to; i++) {
			rows.add(rowValue(all.get(i), i));
		}
		Map<String, Object> data = new HashMap<>();
		data.put("rows", rows);
		data.put("dataindex", getDataIndex());
		data.put("rowcount", all.size());
		data.put("pagerows", pageRows);
		data.put("pageindex", pageIndex);
		data.put("isSplitPage", splitPage);
		proxy.setFieldProperty(getKey(), "data", data);
	}

	public void selectRows(int row) {
		selectRows(row < 0 ? new int[0] : new int[] { row }, row);
	}

	public void selectRows(int[] rows, int focusRow) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.selectRows(getKey(), rows, focusRow);
		}
	}

	/** Whether cell updates were stopped for this grid (client proxy state "StopUpdateCell"). */
	public boolean isStopUpdateCell() {
		IClientViewProxy proxy = getClientViewProxy();
		return proxy != null && proxy.isState(getKey(), "StopUpdateCell");
	}

	/** Whether row selection was stopped for this grid (client proxy state "StopSelectRow"). */
	public boolean isStopSelectRow() {
		IClientViewProxy proxy = getClientViewProxy();
		return proxy != null && proxy.isState(getKey(), "StopSelectRow");
	}

	/** Marks a column as must-input. */
	public void setMustInput(String fieldKey, Boolean mustInput) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "setMustInput", fieldKey, mustInput);
		}
	}

	/** Totals at once. */
	public void summary() {
		summary(false);
	}

	/** Totals now, or (lazy) when the response is built (FormView.getActionResult -> postLazySummaryAction). */
	public void summary(boolean lazy) {
		if (lazy) {
			IClientViewProxy proxy = getClientViewProxy();
			if (proxy != null) {
				proxy.getLazySummaryGrid().add(getKey());
			}
			return;
		}
		postLazySummaryAction();
	}

	/** Sends the totals of the number columns. */
	public void postLazySummaryAction() {
		sendTotals(null);
	}

	/** Sends the total of one number column. */
	public void setAmountTotalFloatButtomData(String fieldKey) {
		sendTotals(fieldKey);
	}

	/** Number formats (currency/unit precision) are not computed by this stand-in. */
	public void setFmtInfo(IDataEntityProperty property, DynamicObject value) {
	}

	/** Number formats (currency/unit precision) are not computed by this stand-in. */
	public void setNumFmtInfo(IDataEntityProperty property, DynamicObject value) {
	}

	/** Number formats (currency/unit precision) are not computed by this stand-in. */
	public void setRowFmtInfo(IDataEntityProperty property, DynamicObject value, int rowIndex) {
	}

	/** Number formats (material unit precision) are not computed by this stand-in. */
	public void setUnitRowFmtInfo(MaterielProp property, int rowIndex) {
	}

	/** Asks the client to refresh the format of a column. */
	public void updateColFmt(String fieldKey) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "updateColFmt", fieldKey);
		}
	}

	/** Asks the client to refresh the format of some cells of a row. */
	public void updateCellFmt(List<String> fieldKeys, int rowIndex) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "updateCellFmt", fieldKeys, rowIndex);
		}
	}

	private List<Object> rowValue(DynamicObject row, int rowIndex) {
		List<Object> value = new ArrayList<>();
		value.add(rowIndex);
		value.add(rowIndex + 1);
		for (FieldEdit edit : getFieldEdits()) {
			value.add(FieldEdit.toClientValue(FieldEdit.readValue(row, edit.getFieldKey())));
		}
		return value;
	}

	private void sendTotals(String onlyFieldKey) {
		IClientViewProxy proxy = getClientViewProxy();
		IDataModel model = getModel();
		if (proxy == null || model == null) {
			return;
		}
		DynamicObjectCollection rows = model.getEntryEntity(getEntryKey());
		Map<String, Object> totals = new LinkedHashMap<>();
		for (FieldEdit edit : getFieldEdits()) {
			if (!(edit instanceof DecimalEdit) || (onlyFieldKey != null && !onlyFieldKey.equals(edit.getKey()))) {
				continue;
			}
			BigDecimal sum = BigDecimal.ZERO;
			if (rows != null) {
				for (DynamicObject row : rows) {
					Object value = FieldEdit.readValue(row, edit.getFieldKey());
					if (value instanceof BigDecimal) {
						sum = sum.add((BigDecimal) value);
					} else if (value instanceof Number) {
						sum = sum.add(new BigDecimal(value.toString()));
					}
				}
			}
			totals.put(edit.getKey(), sum);
		}
		if (!totals.isEmpty()) {
			proxy.invokeControlMethod(getKey(), "setFloatButtomData", totals);
		}
	}
}
