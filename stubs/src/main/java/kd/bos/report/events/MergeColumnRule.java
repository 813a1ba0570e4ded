// Stand-in for the platform's MergeColumnRule: plain; only the members this project calls.
package kd.bos.report.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;

/**
 * Merges, in an exported sheet, consecutive rows of a column whose values are equal, for the columns named.
 * Cells after the first of a run are blanked; the run is merged when it ends.
 */
public class MergeColumnRule {

	private final List<String> mergeColumns = new ArrayList<>();
	private final Map<Integer, Run> runs = new HashMap<>();

	private static final class Run {
		private final int firstRow;
		private int lastRow;
		private final Object value;

		private Run(int row, Object value) {
			this.firstRow = row;
			this.lastRow = row;
			this.value = value;
		}
	}

	public MergeColumnRule() {
	}

	public MergeColumnRule(List<String> mergeColumns) {
		this.mergeColumns.addAll(mergeColumns);
	}

	public List<String> getMergeColumns() {
		return mergeColumns;
	}

	/** Starts a new export. */
	public void init() {
		runs.clear();
	}

	/** Notes the value written at (rowIndex, colIndex) of a merge column. */
	public void addMergedRegion(String fieldKey, Object value, int rowIndex, int colIndex, SXSSFSheet sheet) {
		if (!mergeColumns.contains(fieldKey)) {
			return;
		}
		Run run = runs.get(colIndex);
		if (run == null) {
			runs.put(colIndex, new Run(rowIndex, value));
		} else if (rowIndex == run.lastRow) {
			return;
		} else if (rowIndex == run.lastRow + 1 && Objects.equals(run.value, value)) {
			run.lastRow = rowIndex;
		} else {
			merge(run, colIndex, sheet);
			runs.put(colIndex, new Run(rowIndex, value));
		}
	}

	/** Blanks the cell when it continues a run (the run's first cell keeps the value). */
	public void setBlank(SXSSFSheet sheet, int rowIndex, int colIndex) {
		Run run = runs.get(colIndex);
		if (run == null || rowIndex <= run.firstRow || rowIndex > run.lastRow) {
			return;
		}
		SXSSFRow row = sheet.getRow(rowIndex);
		SXSSFCell cell = row == null ? null : row.getCell(colIndex);
		if (cell != null) {
			cell.setBlank();
		}
	}

	/** Merges the runs still open at the end of the export. */
	public void end(int rowIndex, SXSSFSheet sheet) {
		for (Map.Entry<Integer, Run> entry : runs.entrySet()) {
			merge(entry.getValue(), entry.getKey(), sheet);
		}
		runs.clear();
	}

	private static void merge(Run run, int colIndex, SXSSFSheet sheet) {
		if (sheet != null && run.lastRow > run.firstRow) {
			sheet.addMergedRegion(new CellRangeAddress(run.firstRow, run.lastRow, colIndex, colIndex));
		}
	}
}
