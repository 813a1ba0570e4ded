// Stand-in for the platform's ReportByBatchTaskResult: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;

/** A report result whose rows are loaded batch by batch from the report service. */
public class ReportByBatchTaskResult extends ReportTaskResult {

	private static final long serialVersionUID = 1L;

	/** How much of the result has been loaded. */
	public static class BatchLoadInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int loadedRowCount;
		private int loadedBatchCount;
		private boolean allLoaded;

		public int getLoadedRowCount() {
			return loadedRowCount;
		}
	}

	private final BatchLoadInfo batchLoadInfo = new BatchLoadInfo();

	public ReportByBatchTaskResult(List<ReportColumn> reportColumnList, Set<String> columnNames) {
		super(reportColumnList, columnNames, Collections.emptyList());
	}

	public BatchLoadInfo getBatchLoadInfo() {
		return batchLoadInfo;
	}

	/** The index of the next batch to load when rows up to start + length are not loaded yet, else 0. */
	public int needFetchMore(int startIndex, int length, String parentId, Integer currentSeq) {
		if (!batchLoadInfo.allLoaded && startIndex + length > batchLoadInfo.loadedRowCount) {
			return batchLoadInfo.loadedBatchCount + 1;
		}
		return 0;
	}

	/** Appends a loaded batch; gives the rows added and whether another batch is still needed for the range. */
	public Tuple<Integer, Boolean> addBatchData(int startIndex, int length, int batchIndex, String parentId,
			Integer currentSeq, ReportBatchQueryResult result) {
		List<Map<String, Object>> batchRows = result == null ? Collections.emptyList() : result.getRows();
		getRows().addAll(batchRows);
		batchLoadInfo.loadedRowCount = getRows().size();
		batchLoadInfo.loadedBatchCount = Math.max(batchLoadInfo.loadedBatchCount, batchIndex);
		batchLoadInfo.allLoaded = result == null || result.isLastBatch() || batchRows.isEmpty();
		boolean needMore = !batchLoadInfo.allLoaded && startIndex + length > batchLoadInfo.loadedRowCount;
		return new Tuple<>(batchRows.size(), needMore);
	}
}
