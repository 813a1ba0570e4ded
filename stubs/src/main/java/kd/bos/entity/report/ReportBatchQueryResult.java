// Stand-in for the platform's ReportBatchQueryResult: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rows of one batch, and whether it is the last one. */
public class ReportBatchQueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Map<String, Object>> rows;
	private final boolean lastBatch;

	public ReportBatchQueryResult(List<Map<String, Object>> rows, boolean lastBatch) {
		this.rows = rows == null ? new ArrayList<>() : rows;
		this.lastBatch = lastBatch;
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	public boolean isLastBatch() {
		return lastBatch;
	}
}
