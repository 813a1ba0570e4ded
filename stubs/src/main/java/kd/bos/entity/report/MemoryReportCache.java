// Stand-in for the platform's MemoryReportCache: plain; only the members this project calls.
package kd.bos.entity.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** IReportCache over static in-memory maps (a distributed cache shared by key). */
public class MemoryReportCache implements IReportCache {

	private static final Map<String, Integer> PROGRESS = new ConcurrentHashMap<>();
	private static final Map<String, String> PROGRESS_TYPE = new ConcurrentHashMap<>();
	private static final Map<String, String> DOWNLOAD_URL = new ConcurrentHashMap<>();
	private static final Map<String, ReportQueryParam> QUERY_PARAM = new ConcurrentHashMap<>();
	private static final Map<String, ReportTaskParam> TASK_PARAM = new ConcurrentHashMap<>();
	private static final Map<String, ReportResultLimit> RESULT_LIMIT = new ConcurrentHashMap<>();
	private static final Map<String, ReportTaskResult> TASK_RESULT = new ConcurrentHashMap<>();
	private static final Map<String, ReportException> EXCEPTION = new ConcurrentHashMap<>();
	private static final Map<String, Boolean> LARGE_DATA = new ConcurrentHashMap<>();
	private static final Map<String, ReportTreeResult> TREE = new ConcurrentHashMap<>();

	private static String key(String pageId, String ctrlId) {
		return pageId + "#" + ctrlId;
	}

	private static <V> void put(Map<String, V> map, String key, V value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	@Override
	public int getProgress(String pageId) {
		return PROGRESS.getOrDefault(pageId, 0);
	}

	@Override
	public void setProgress(String pageId, int progress) {
		PROGRESS.put(pageId, progress);
	}

	@Override
	public String getProgressType(String pageId) {
		return PROGRESS_TYPE.get(pageId);
	}

	@Override
	public void setProgressType(String pageId, String progressType) {
		put(PROGRESS_TYPE, pageId, progressType);
	}

	@Override
	public String getDownloadUrl(String pageId) {
		return DOWNLOAD_URL.get(pageId);
	}

	@Override
	public void setDownloadUrl(String pageId, String url) {
		put(DOWNLOAD_URL, pageId, url);
	}

	@Override
	public ReportQueryParam getReportQueryParam(String pageId) {
		return QUERY_PARAM.get(pageId);
	}

	@Override
	public void setReportQueryParam(String pageId, ReportQueryParam queryParam) {
		put(QUERY_PARAM, pageId, queryParam);
	}

	@Override
	public ReportTaskParam getReportTaskParam(String pageId, String ctrlId) {
		return TASK_PARAM.get(key(pageId, ctrlId));
	}

	@Override
	public void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam taskParam) {
		put(TASK_PARAM, key(pageId, ctrlId), taskParam);
	}

	@Override
	public ReportResultLimit getReportResultLimit(String pageId, String ctrlId) {
		return RESULT_LIMIT.get(key(pageId, ctrlId));
	}

	@Override
	public void setReportResultLimit(String pageId, String ctrlId, ReportResultLimit limit) {
		put(RESULT_LIMIT, key(pageId, ctrlId), limit);
	}

	@Override
	public ReportTaskResult getReportTaskResult(String pageId, String ctrlId) {
		return TASK_RESULT.get(key(pageId, ctrlId));
	}

	@Override
	public void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result) {
		put(TASK_RESULT, key(pageId, ctrlId), result);
	}

	@Override
	public ReportException getException(String pageId) {
		return EXCEPTION.get(pageId);
	}

	@Override
	public void setException(String pageId, ReportException exception) {
		put(EXCEPTION, pageId, exception);
	}

	@Override
	public String getExcptionMsg(String pageId) {
		ReportException exception = EXCEPTION.get(pageId);
		return exception == null ? null : exception.getContent();
	}

	@Override
	public void clearExceptionMsg(String pageId) {
		EXCEPTION.remove(pageId);
	}

	@Override
	public boolean isLargeData(String pageId) {
		return LARGE_DATA.getOrDefault(pageId, Boolean.FALSE);
	}

	@Override
	public void setLargeData(String pageId, boolean largeData) {
		LARGE_DATA.put(pageId, largeData);
	}

	@Override
	public ReportTreeResult getReportTreeModel(String pageId) {
		return TREE.get(pageId);
	}

	@Override
	public void setReportTreeModel(String pageId, ReportTreeResult treeModel) {
		put(TREE, pageId, treeModel);
	}

	@Override
	public Object getOtherQueryParam(ReportTaskParam param, String pageId) {
		return param == null ? null : param.getOtherParam();
	}
}
