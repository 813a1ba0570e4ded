// Stand-in for the platform's AbstractGrid: plain; only the members this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;

/** A grid control; its client state (selection, focus, paging) is kept by the view's client proxy. */
public class AbstractGrid extends Container {

	public AbstractGrid() {
	}

	public AbstractGrid(String key) {
		super(key);
	}

	/** The grid's state as kept in the view states of the client proxy. */
	public GridState getEntryState() {
		IClientViewProxy proxy = getClientViewProxy();
		return proxy == null ? null : proxy.getEntryState(getKey());
	}

	/** Forgets the selection, focus and paging state. */
	public void clearEntryState() {
		GridState state = getEntryState();
		if (state != null) {
			state.getState().clear();
		}
	}

	/** The state map of one grid: "selRows" (row indexes), "focusRow", "pageRows", "pageIndex" and what the client posts. */
	public static class GridState {
		private static final String SEL_ROWS = "selRows";
		private static final String FOCUS_ROW = "focusRow";
		private static final String FOCUS_FIELD = "fieldKey";
		private static final String PAGE_ROWS = "pageRows";
		private static final String PAGE_INDEX = "pageIndex";
		private static final String SELECT_ALL = "selectAll";
		private static final String KEEP_PAGE_DATA = "keepPageData";

		private final String key;
		private Map<String, Object> state;

		public GridState(String key, Map<String, Object> state) {
			this.key = key;
			this.state = state;
		}

		public String getKey() {
			return key;
		}

		public Map<String, Object> getState() {
			return state;
		}

		public void setState(Map<String, Object> state) {
			this.state = state;
		}

		/** A state value; "selRows" always reads as a list of Integers (empty when nothing is selected). */
		public Object get(String name) {
			if (SEL_ROWS.equals(name)) {
				return selRows();
			}
			return state.get(name);
		}

		public void put(String name, Object value) {
			state.put(name, value);
		}

		public int[] getSelectedRows() {
			List<Integer> rows = selRows();
			int[] result = new int[rows.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = rows.get(i);
			}
			return result;
		}

		public void selectRow(int row) {
			selectRow(row < 0 ? new int[0] : new int[] { row });
		}

		public void selectRow(int[] rows) {
			ArrayList<Integer> list = new ArrayList<>();
			if (rows != null) {
				for (int row : rows) {
					list.add(row);
				}
			}
			state.put(SEL_ROWS, list);
		}

		public boolean isSelectAllRows() {
			return Boolean.TRUE.equals(state.get(SELECT_ALL));
		}

		public int getFocusRow() {
			return intOf(FOCUS_ROW, -1);
		}

		public void setFocusRow(int row) {
			state.put(FOCUS_ROW, row);
		}

		public String getFocusField() {
			Object field = state.get(FOCUS_FIELD);
			return field == null ? null : field.toString();
		}

		public int getPageRows() {
			return intOf(PAGE_ROWS, 0);
		}

		public void setPageRows(int pageRows) {
			state.put(PAGE_ROWS, pageRows);
		}

		public int getCurrentPageIndex() {
			return intOf(PAGE_INDEX, 1);
		}

		public void setCurrentPageIndex(int pageIndex) {
			state.put(PAGE_INDEX, pageIndex);
		}

		public void setKeepPageData(boolean keepPageData) {
			state.put(KEEP_PAGE_DATA, keepPageData);
		}

		/** The selected rows move one row up (as the rows themselves did). */
		public void moveUp() {
			shift(-1);
		}

		public void moveDown() {
			shift(1);
		}

		/** The selected rows now are the first rows. */
		public void moveTop() {
			int count = selRows().size();
			int[] rows = new int[count];
			for (int i = 0; i < count; i++) {
				rows[i] = i;
			}
			selectRow(rows);
			setFocusRow(count > 0 ? 0 : -1);
		}

		/** The selected rows now are the last rows of rowCount rows. */
		public void moveBottom(int rowCount) {
			int count = selRows().size();
			int[] rows = new int[count];
			for (int i = 0; i < count; i++) {
				rows[i] = rowCount - count + i;
			}
			selectRow(rows);
			setFocusRow(count > 0 ? rows[count - 1] : -1);
		}

		private void shift(int step) {
			int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				rows[i] += step;
			}
			selectRow(rows);
			int focus = getFocusRow();
			if (focus >= 0) {
				setFocusRow(focus + step);
			}
		}

		/** The selected rows as a list of Integers, stored back in the state. */
		private ArrayList<Integer> selRows() {
			Object value = state.get(SEL_ROWS);
			ArrayList<Integer> rows = new ArrayList<>();
			if (value instanceof List) {
				for (Object o : (List<?>) value) {
					if (o instanceof Number) {
						rows.add(((Number) o).intValue());
					}
				}
			} else if (value instanceof int[]) {
				for (int row : (int[]) value) {
					rows.add(row);
				}
			}
			state.put(SEL_ROWS, rows);
			return rows;
		}

		private int intOf(String name, int defaultValue) {
			Object value = state.get(name);
			if (value instanceof Number) {
				return ((Number) value).intValue();
			}
			if (value instanceof String && !((String) value).isEmpty()) {
				return Integer.parseInt((String) value);
			}
			return defaultValue;
		}
	}
}
