package kd.bos.mvc.export;

/**
 * 表头合并时的单元格：单元格文本和是否已合并
 *
 * GridExcelExporter.mergeTableHead compares the values with equals, so a missing value is kept as
 * an empty string.
 */
class MergeExcelCell {

	private final String value;

	private boolean merged = false;

	public MergeExcelCell(String value) {
		// Stored as "" so the equals comparisons in mergeTableHead never meet null.
		this.value = value == null ? "" : value;
	}

	public String getValue() {
		return value;
	}

	public boolean isMerged() {
		return merged;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}
}
