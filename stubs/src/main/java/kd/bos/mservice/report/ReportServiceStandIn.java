// Stand-in for the platform's ReportServiceStandIn: plain; only the members this project calls.
package kd.bos.mservice.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportBatchQueryParameter;
import kd.bos.entity.report.ReportBatchQueryResult;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportException;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.entity.report.ReportTreeResult;
import kd.bos.entity.tree.TreeNode;

/**
 * The report service: reads what the page's report control submitted (ReportTaskParam in the report cache),
 * instantiates the data plugin named there by reflection, runs it with the page's query parameter and keeps
 * the result in the report cache (list: ReportTaskResult per page and control; tree: the nodes per page).
 * A failure is recorded as the page's ReportException. Progress ends at 100 either way.
 */
public class ReportServiceStandIn implements ReportService {

	/** Suffix the page id carries for an export without an on-screen query. */
	private static final String NO_QUERY_EXPORT = "_noQueryExport";

	/** Rows of results loaded by batches, per page and control, with the batch size. */
	private static final Map<String, BatchSource> BATCH_SOURCES = new ConcurrentHashMap<>();

	private static final class BatchSource {
		private final List<Map<String, Object>> rows;
		private final int batchSize;

		private BatchSource(List<Map<String, Object>> rows, int batchSize) {
			this.rows = rows;
			this.batchSize = batchSize;
		}
	}

	@Override
	public void doQuery(String pageId, String ctrlId) {
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		String basePageId = basePageId(pageId);
		ReportTaskParam taskParam = cache.getReportTaskParam(pageId, ctrlId);
		if (taskParam == null) {
			taskParam = cache.getReportTaskParam(basePageId, ctrlId);
		}
		if (taskParam == null) {
			return;
		}
		ReportQueryParam queryParam = cache.getReportQueryParam(pageId);
		if (queryParam == null) {
			queryParam = cache.getReportQueryParam(basePageId);
		}
		if (queryParam == null) {
			queryParam = taskParam.getQueryParam();
		}
		try {
			Object plugin = newPlugin(taskParam.getPluginClassName());
			if (plugin instanceof AbstractReportTreeDataPlugin) {
				List<TreeNode> nodes = ((AbstractReportTreeDataPlugin) plugin).query(queryParam,
						taskParam.getOtherParam());
				cache.setReportTreeModel(basePageId, new ReportTreeResult(nodes));
			} else if (plugin instanceof AbstractReportListDataPlugin) {
				List<ReportColumn> columns = new ArrayList<>();
				flatten(taskParam.getColumns(), columns);
				Set<String> names = new LinkedHashSet<>();
				List<Map<String, Object>> rows = new ArrayList<>();
				try (DataSet dataSet = ((AbstractReportListDataPlugin) plugin).query(queryParam,
						taskParam.getSelectedObj())) {
					if (dataSet != null) {
						read(dataSet, columns, names, rows);
					}
				}
				ReportTaskResult result;
				String key = key(pageId, ctrlId);
				if (taskParam.getBatchSize() > 0) {
					BATCH_SOURCES.put(key, new BatchSource(rows, taskParam.getBatchSize()));
					result = new ReportByBatchTaskResult(columns, names);
				} else {
					BATCH_SOURCES.remove(key);
					result = new ReportTaskResult(columns, names, rows);
				}
				cache.setReportTaskResult(pageId, ctrlId, result);
			} else {
				throw new ReportException("No report data plugin: " + taskParam.getPluginClassName(),
						ReportException.ShowType.SHOW_ERROR_MESSAGE);
			}
		} catch (ReportException e) {
			cache.setException(basePageId, e);
		} catch (Throwable e) {
			String message = e.getMessage() == null ? e.toString() : e.getMessage();
			cache.setException(basePageId, new ReportException(message, ReportException.ShowType.SHOW_NOTIFICATION_MSG));
		} finally {
			cache.setProgress(basePageId, 100);
		}
	}

	@Override
	public ReportBatchQueryResult doQueryByBatch(ReportBatchQueryParameter parameter) {
		BatchSource source = BATCH_SOURCES.get(key(parameter.getPageId(), parameter.getCtrlId()));
		if (source == null || parameter.getBatchIndex() < 1) {
			return new ReportBatchQueryResult(new ArrayList<>(), true);
		}
		int from = Math.min((parameter.getBatchIndex() - 1) * source.batchSize, source.rows.size());
		int to = Math.min(from + source.batchSize, source.rows.size());
		return new ReportBatchQueryResult(new ArrayList<>(source.rows.subList(from, to)), to >= source.rows.size());
	}

	private static String basePageId(String pageId) {
		return pageId != null && pageId.endsWith(NO_QUERY_EXPORT)
				? pageId.substring(0, pageId.length() - NO_QUERY_EXPORT.length())
				: pageId;
	}

	private static String key(String pageId, String ctrlId) {
		return pageId + "#" + ctrlId;
	}

	private static Object newPlugin(String className) throws ReflectiveOperationException {
		if (className == null || className.trim().isEmpty()) {
			return null;
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ReportServiceStandIn.class.getClassLoader();
		}
		return Class.forName(className.trim(), true, loader).getDeclaredConstructor().newInstance();
	}

	private static void flatten(List<AbstractReportColumn> columns, List<ReportColumn> out) {
		if (columns == null) {
			return;
		}
		for (AbstractReportColumn column : columns) {
			if (column instanceof ReportColumn) {
				out.add((ReportColumn) column);
			} else if (column instanceof ReportColumnGroup) {
				flatten(((ReportColumnGroup) column).getChildren(), out);
			}
		}
	}

	/** Reads, for every row, the data-set fields the columns name (field key, and the date index when set). */
	private static void read(DataSet dataSet, List<ReportColumn> columns, Set<String> names,
			List<Map<String, Object>> rows) {
		List<String> keys = new ArrayList<>();
		for (ReportColumn column : columns) {
			if (column.getFieldKey() != null && !keys.contains(column.getFieldKey())) {
				keys.add(column.getFieldKey());
			}
			if (column.getDateIndex() != null && !keys.contains(column.getDateIndex())) {
				keys.add(column.getDateIndex());
			}
		}
		Set<String> missing = new LinkedHashSet<>();
		for (Row row : dataSet) {
			Map<String, Object> values = new LinkedHashMap<>();
			for (String key : keys) {
				if (missing.contains(key)) {
					continue;
				}
				try {
					values.put(key, row.get(key));
					names.add(key);
				} catch (RuntimeException notInDataSet) {
					missing.add(key);
				}
			}
			rows.add(values);
		}
	}
}
