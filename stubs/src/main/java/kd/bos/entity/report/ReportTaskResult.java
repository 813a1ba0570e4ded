// Stand-in for the platform's ReportTaskResult: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The result of a report query: its columns and rows (values by column name). */
public class ReportTaskResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ReportColumn> reportColumnList = new ArrayList<>();
	private final List<Map<String, Object>> rows = new ArrayList<>();
	private final Set<String> columnNames = new LinkedHashSet<>();

	public ReportTaskResult() {
	}

	public ReportTaskResult(List<ReportColumn> reportColumnList, Set<String> columnNames, List<Map<String, Object>> rows) {
		this.reportColumnList = reportColumnList;
		this.columnNames.addAll(columnNames);
		this.rows.addAll(rows);
	}

	public List<ReportColumn> getReportColumnList() {
		return reportColumnList;
	}

	/** Rows held so far. */
	public int getRowCount() {
		return rows.size();
	}

	protected List<Map<String, Object>> getRows() {
		return rows;
	}

	/** Rows [startIndex, startIndex + length) of the result; parentId and currentSeq do not narrow a flat result. */
	public ReportRowSet getData(int startIndex, int length, String parentId, Integer currentSeq) {
		int from = Math.max(0, Math.min(startIndex, rows.size()));
		int to = Math.max(from, Math.min(from + Math.max(0, length), rows.size()));
		return new ReportRowSet(new ArrayList<>(rows.subList(from, to)), columnNames);
	}
}
