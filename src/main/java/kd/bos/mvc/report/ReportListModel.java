/*
 * Runs report queries and pages their results into dynamic object collections for a grid. query()
 * records a row limit and a fresh query id in the page cache, then either dispatches a realtime
 * job or calls the report service's doQuery synchronously. getRowData later reads the cached task
 * result and pulls missing batches through doQueryByBatch. It slices rows within the limit, maps
 * columns onto a type built from the report columns, and hands the rows to view plugins.
 * Direct-export pages use a page id suffixed with _noQueryExport and the export limit.
 */
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.AlgoException;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.MulBasedataReportColumn;
import kd.bos.entity.report.ReportBatchQueryParameter;
import kd.bos.entity.report.ReportBatchQueryResult;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportResultLimit;
import kd.bos.entity.report.ReportRowSet;
import kd.bos.entity.report.ReportSysPublicParameter;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.report.ReportService;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * mvc标准报表列表模型
 */
@SdkPublic
public class ReportListModel extends AbstractReportListModel {

	private static final Log log = LogFactory.getLog(ReportListModel.class);
	private static final String BOS_FORM_MVC = "bos-form-mvc";

	/**
	 * @see kd.bos.report.AbstractReportListModel#query()
	 */
	protected void query() {
		IPageCache pageCache = getView().getPageCache();
		String pageId = getPageId();
		String ctrlId = getCtrlId();
		String directExportExcel = pageCache.get("DirectExportExcel");
		int limit;
		// Ordinary queries and the exportreport mode use the query limit; any other non-empty
		// DirectExportExcel value is a direct export. Limits are configured in units of 10000
		// rows, so a setting of 5 allows 50,000 rows.
		if (!StringUtils.isNotEmpty(directExportExcel) || StringUtils.equals("exportreport", directExportExcel)) {
			limit = ReportSysPublicParameter.getMaxQueryLimit() * 10000;
		} else {
			// Direct exports keep their limit and results under a separate page id, apart from the
			// on-screen query's cache entries.
			pageId += "_noQueryExport";
			limit = ReportSysPublicParameter.getMaxExportLimit() * 10000;
		}
		getReportCache().setReportResultLimit(pageId, ctrlId, new ReportResultLimit(limit));
		// A fresh id per query; it reaches the worker through ThreadCache or the async job
		// parameters.
		String reportQueryId = UUID.randomUUID().toString();
		pageCache.put("reportQueryId", reportQueryId);
		pageCache.saveChanges();
		// Async mode hands the work to ReportTask through the scheduler. Otherwise doQuery runs
		// within this request on the report service of the item type's app.
		if (isAsynQuery()) {
			asynQuery(reportQueryId, pageId);
		} else {
			ThreadCache.put("reportQueryId", reportQueryId);
			DispatchServiceHelper.invokeBOSService(getItemType().getAppId(), ReportService.class.getSimpleName(),
					"doQuery", new Object[] { pageId, ctrlId });
		}
		setReportTaskResult(null);
	}

	/**
	 * The overloads default parentId and currentSeq to null and onlyWithSelectedRows to false. All
	 * of them end in the private six-argument version with retry enabled.
	 */
	public DynamicObjectCollection getRowData(int startIndex, int length) {
		return getRowData(startIndex, length, (String) null);
	}

	public DynamicObjectCollection getRowData(int startIndex, int length, String parentId) {
		return getRowData(startIndex, length, parentId, (Integer) null, false);
	}

	protected DynamicObjectCollection getRowData(int startIndex, int length, String parentId, Integer currentSeq) {
		return getRowData(startIndex, length, parentId, currentSeq, false, true);
	}

	public DynamicObjectCollection getRowData(int startIndex, int length, boolean onlyWithSelectedRows) {
		return getRowData(startIndex, length, (String) null, (Integer) null, onlyWithSelectedRows);
	}

	private DynamicObjectCollection getRowData(int startIndex, int length, String parentId, Integer currentSeq,
			boolean onlyWithSelectedRows) {
		return getRowData(startIndex, length, parentId, currentSeq, onlyWithSelectedRows, true);
	}

	/**
	 * Serves one page of rows, where startIndex is zero-based and length is the row count. With
	 * parentId set, rows are read beneath that parent. isRetry allows one rerun of the query when
	 * reading fails with an AlgoException.
	 */
	private DynamicObjectCollection getRowData(int startIndex, int length, String parentId, Integer currentSeq,
			boolean onlyWithSelectedRows, boolean isRetry) {
		ReportTaskResult result = getReportTaskResult();
		// Without a task result no rows can be read, so the user is asked to refresh or query
		// again.
		if (result == null) {
			log.info("ReportListModel.getRowData, reportTaskResult is null, pageId={}, ctrlId={}, parentId ={}",
					new Object[] { getPageId(), getCtrlId(), parentId });
			throw new KDBizException(
					ResManager.loadKDString("缓存失效导致无法展示数据，请刷新或重新查询。", "ReportListModel_0", "bos-form-mvc", new Object[0]));
		}
		List<ReportColumn> cols = result.getReportColumnList();
		ReportQueryParam queryParam = getReportQueryParam();
		// Batch results load lazily, and a request of 0,0 skips prefetching. If prefetch returns a
		// negative value and the start lies beyond the rows loaded so far, an empty collection of
		// the report type is returned.
		if ((result instanceof ReportByBatchTaskResult) && ((startIndex != 0) || (length != 0))) {
			ReportByBatchTaskResult batchTskR = (ReportByBatchTaskResult) result;
			int prepare = preFetchBatchData(startIndex, length, parentId, currentSeq, batchTskR, queryParam);
			if ((prepare < 0) && (startIndex > batchTskR.getBatchLoadInfo().getLoadedRowCount())) {
				DynamicObjectType itemType = ReportPropUtil.createReportType(getItemType(), cols);
				return new DynamicObjectCollection(itemType, (DynamicObject) null);
			}
		}
		if ((startIndex < 0) || (length < 0)) {
			startIndex = 0;
			length = 0;
		}
		ReportRowSet rowSet = null;
		try {
			rowSet = getReportRowSet(startIndex, length, parentId, currentSeq);
		} catch (AlgoException e) {
			// On the first failure the task result is cleared, doQuery reruns synchronously, and
			// the call repeats once with isRetry false. A second AlgoException therefore
			// propagates.
			if (isRetry) {
				setReportTaskResult((ReportTaskResult) null);
				DispatchServiceHelper.invokeBOSService(getItemType().getAppId(), ReportService.class.getSimpleName(),
						"doQuery", new Object[] { getPageId(), getCtrlId() });
				return getRowData(startIndex, length, parentId, currentSeq, onlyWithSelectedRows, false);
			}
			throw e;
		}
		DynamicObjectCollection rowColl = toDynamicObjectCollection(rowSet, cols, startIndex, parentId,
				onlyWithSelectedRows);
		// Plugins see and may change the rows before they are returned.
		processRowData(rowColl);
		return rowColl;
	}

	/**
	 * Makes sure the batches covering the requested rows are loaded into batchTskR. When
	 * needFetchMore returns zero or less, nothing is fetched and that value is returned. Each
	 * fetched batch is added and written back to the report cache. While addBatchData signals that
	 * more is needed, the method recurses and sums the counts it reports. It returns -1 when the
	 * start is already at or past the row limit.
	 */
	private int preFetchBatchData(int startIndex, int length, String parentId, Integer currentSeq,
			ReportByBatchTaskResult batchTskR, ReportQueryParam queryParam) {
		int batchIndex = batchTskR.needFetchMore(startIndex, length, parentId, currentSeq);
		if (batchIndex > 0) {
			ReportResultLimit limit = getReportResultLimit();
			if ((limit != null) && (limit.isExceedLimitCount(startIndex + length))) {
				log.info("获取数据超过限制, limitCount={}, start={}, limit={}",
						new Object[] { Integer.valueOf(limit.getLimitCount()), Integer.valueOf(startIndex),
								Integer.valueOf(length) });
				// With a limit of 10000, a start of 9990 and a length of 50, length becomes 10. At
				// a start of 10000 it becomes 0, and -1 is returned.
				length = limit.getLimitCount() - startIndex;
				if (length <= 0) {
					return -1;
				}
			}
			String pageId = getPageId();
			String ctrlId = getCtrlId();
			String directExportExcel = getView().getPageCache().get("DirectExportExcel");
			// Same page-id rule as query(), so batches are read from the entry that query wrote.
			if ((StringUtils.isNotEmpty(directExportExcel))
					&& (!StringUtils.equals("exportreport", directExportExcel))) {
				pageId += "_noQueryExport";
			}
			ReportBatchQueryResult result = (ReportBatchQueryResult) DispatchServiceHelper.invokeBOSService(
					getItemType().getAppId(), ReportService.class.getSimpleName(), "doQueryByBatch",
					new Object[] { new ReportBatchQueryParameter(pageId, ctrlId, batchIndex) });
			Tuple<Integer, Boolean> r = batchTskR.addBatchData(startIndex, length, batchIndex, parentId, currentSeq,
					result);
			// Written back after each batch, so later requests see the loaded batches.
			getReportCache().setReportTaskResult(pageId, ctrlId, batchTskR);
			if (r.item2.booleanValue()) {
				return preFetchBatchData(startIndex, length, parentId, currentSeq, batchTskR,
						queryParam) + r.item1.intValue();
			}
			return r.item1.intValue();
		}
		return batchIndex;
	}

	/**
	 * Formats the raw summary totals for display. Each column with a summary value is set on a
	 * scratch row of the report type and formatted by that column. Columns without a value are
	 * left out, and with no task result the map is empty.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Map<String, Object> formatSummaryValue() {
		Map<String, Object> formatSummaryValue = new HashMap(16);
		ReportTaskResult result = getReportTaskResult();
		if (result != null) {
			List<ReportColumn> cols = result.getReportColumnList();
			DynamicObjectType itemType = ReportPropUtil.createReportType(getItemType(), cols);
			DynamicObject obj = new DynamicObject(itemType);
			for (AbstractReportColumn column : (List<AbstractReportColumn>) (List) cols) {
				ReportColumn reportColumn = (ReportColumn) column;
				String fieldKey = reportColumn.getFieldKey();
				if (getSummaryValueMap().containsKey(fieldKey)) {
					Object srcValue = getSummaryValueMap().get(fieldKey);
					obj.set(fieldKey, srcValue);
					Object formatValue = reportColumn.formatCell(obj, srcValue, null);
					formatSummaryValue.put(fieldKey, formatValue);
				}
			}
		}
		return formatSummaryValue;
	}

	/**
	 * 获取报表结果集。
	 * 
	 * @param startIndex
	 *            起始位置
	 * @param length
	 *            长度
	 * @param parentId
	 *            父ID
	 * @param currentSeq
	 *            当前序号
	 * @return 报表结果集
	 */
	private ReportRowSet getReportRowSet(int startIndex, int length, String parentId, Integer currentSeq) {
		// Trims length so that start plus length stays within the limit, and stores the limit back
		// in the report cache. With no limit, as in direct export, the full request is read.
		ReportTaskResult result = getReportTaskResult();
		ReportResultLimit limit = getReportResultLimit();
		if ((limit != null) && (limit.isExceedLimitCount(startIndex + length))) {
			log.info("获取数据超过限制, limitCount={}, start={}, limit={}",
					new Object[] { Integer.valueOf(limit.getLimitCount()), Integer.valueOf(startIndex),
							Integer.valueOf(length) });
			length = limit.getLimitCount() - startIndex;
			getReportCache().setReportResultLimit(getPageId(), getCtrlId(), limit);
		}
		return result.getData(startIndex, length, parentId, currentSeq);
	}

	/**
	 * 将报表结果集转化为动态对象集合。
	 * 
	 * @param rowSet
	 *            表结果集
	 * @param startIndex
	 *            起始位置
	 * @param parentId
	 *            父ID
	 * @param onlyWithSelectedRows
	 *            是否只获取已经选中行的数据
	 * @return 动态对象集合
	 */
	private DynamicObjectCollection toDynamicObjectCollection(ReportRowSet rowSet, List<ReportColumn> columns,
			int startIndex, String parentId, boolean onlyWithSelectedRows) {
		// Subclasses may add properties to the row type through registOtherProperty before any row
		// is built.
		DynamicObjectType itemType = ReportPropUtil.createReportType(getItemType(), columns);

		registOtherProperty(itemType);

		DynamicObjectCollection rowData = new DynamicObjectCollection(itemType, (DynamicObject) null);

		// Row numbers continue across pages: a page starting at index 40 numbers its first row 41.
		int seq = startIndex + 1;

		// True only with no plugin class, no query plugins and a data source id. In that case
		// multi-basedata columns are read from their .fbasedataid sub-column.
		Boolean isQueryDS = StringUtils.isBlank(getPluginClassName()) && CollectionUtils.isEmpty(getReportQueryPlugins())
				&& !StringUtils.isBlank(getDataSourceId());
		List<Tuple<String, DynamicProperty>> colMap = new ArrayList(itemType.getProperties().size());
		// Columns map to row-set keys by date index when one is set, else by field key. Columns
		// missing from the row set, or lacking a matching property, are skipped and stay empty.
		for (ReportColumn column : columns) {
			String key = column.getDateIndex() == null ? column.getFieldKey() : column.getDateIndex();
			if ((isQueryDS) && ((column instanceof MulBasedataReportColumn))) {
				key = key + ".fbasedataid";
			}
			if (rowSet.containsColumn(key)) {
				DynamicProperty property = itemType.getProperty(column.getFieldKey());
				if (property == null) {
					continue;
				}
				colMap.add(new Tuple(key, property));
			}
		}
		AbstractGrid.GridState entryState = getEntryState();
		while (rowSet.next()) {
			// Unselected rows are dropped but still advance seq.
			if (onlyWithSelectedRows) {
				if (isSelectedData(entryState, seq)) {
				} else {
					seq++;
					continue;
				}
			}
			DynamicObject obj = toDynamicObject(rowSet, itemType, colMap, isQueryDS);
			// Numbers are assigned only for top-level reads; rows read under a parentId get no
			// fseq here.
			if ((parentId == null) && (itemType.getProperty("fseq") != null)) {
				obj.set("fseq", Integer.valueOf(seq++));
			}
			rowData.add(obj);
		}
		BusinessDataReader.loadRefence(rowData.toArray(new DynamicObject[0]), itemType);
		return rowData;
	}

	/**
	 * In select-all mode a row counts unless it is listed in notSelRows; otherwise it counts only
	 * if listed in selRows. seq is one-based. If the relevant list is absent, the row counts as
	 * unselected.
	 */
	private boolean isSelectedData(AbstractGrid.GridState entryState, int seq) {
		if ((entryState.isSelectAllRows()) && (entryState.get("notSelRows") != null)) {
			@SuppressWarnings("unchecked")
			List<Integer> list = (List<Integer>) entryState.get("notSelRows");
			if (!list.contains(seq)) {
				return true;
			}
		}
		if ((!entryState.isSelectAllRows()) && (entryState.get("selRows") != null)) {
			@SuppressWarnings("unchecked")
			List<Integer> list = (List<Integer>) entryState.get("selRows");
			if (list.contains(seq)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private AbstractGrid.GridState getEntryState() {
		// Control states are stored as JSON keyed case-insensitively by control id. A blank cache
		// or a missing entry yields an empty state map.
		IPageCache pageCache = getView().getPageCache();
		String states = pageCache.get("controlstates");
		Map<String, Object> controlViewStates;
		if (StringUtils.isBlank(states)) {
			controlViewStates = new CaseInsensitiveMap();
		} else {
			controlViewStates = (Map) SerializationUtils.fromJsonString(states, CaseInsensitiveMap.class);
		}
		Map<String, Object> state = (Map) controlViewStates.get(getCtrlId());
		if (state == null) {
			state = new HashMap();
		}
		return new AbstractGrid.GridState(getCtrlId(), state);
	}

	/**
	 * The base version adds no properties.
	 */
	protected void registOtherProperty(DynamicObjectType type) {
	}

	/**
	 * Fills one row between beginInit and endInit using setValueFast. Basedata fields receive the
	 * raw id through their reference-id property. For direct data-source queries, multi-basedata
	 * values arrive as comma-separated ids: "3,3,7" adds entries 3 and 7, and empty or "null"
	 * parts are skipped. Other collection properties are left untouched.
	 */
	private DynamicObject toDynamicObject(ReportRowSet rowSet, DynamicObjectType itemType,
			List<Tuple<String, DynamicProperty>> colMap, boolean isQueryDS) {
		DynamicObject obj = new DynamicObject(itemType);
		obj.beginInit();
		for (Tuple<String, DynamicProperty> colItem : colMap) {
			String key = colItem.item1;
			DynamicProperty property = colItem.item2;
			if ((isQueryDS) && ((property instanceof ICollectionProperty))) {
				if ((property instanceof MulBasedataProp)) {
					DynamicObjectCollection objs = (DynamicObjectCollection) obj.get(property);
					String str = rowSet.getObject(key) == null ? null : rowSet.getObject(key).toString();
					if (StringUtils.isNotBlank(str)) {
						String[] strs = str.split(",");
						String[] uniqueStrs = unique(strs);
						for (int i = 0; i < uniqueStrs.length; i++) {
							if ((!StringUtils.isEmpty(uniqueStrs[i]))
									&& (!StringUtils.equals(uniqueStrs[i], "null"))) {
								DynamicObject col = objs.addNew();
								col.set("fbasedataid_id", Long.parseLong(uniqueStrs[i]));
							}
						}
					}
				}
				continue;
			}
			if ((property instanceof BasedataProp)) {
				((BasedataProp) property).getRefIdProp().setValueFast(obj, rowSet.getObject(key));
			} else {
				property.setValueFast(obj, rowSet.getObject(key));
			}
		}
		obj.endInit();
		return obj;
	}

	/**
	 * Keeps the first occurrence of each value in order.
	 */
	private String[] unique(String[] arr) {
		List<String> list = new ArrayList(Arrays.asList(arr));
		list = list.stream().distinct().collect(Collectors.toList());
		return (String[]) new ArrayList(list).toArray(new String[list.size()]);
	}

	/**
	 * 触发报表行处理事件。
	 * 
	 * @param pageData
	 *            行结果集
	 */
	private void processRowData(DynamicObjectCollection pageData) {
		// Plugins fire only when the view's proxy is a report proxy, and receive this page's
		// cached query parameter.
		ReportQueryParam queryParam = getReportCache().getReportQueryParam(getPageId());
		FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
		if ((pluginProxy instanceof ReportViewPluginProxy)) {
			((ReportViewPluginProxy) pluginProxy).fireProcessRowData(getCtrlId(), pageData, queryParam);
		}
	}

	/**
	 * 进行异步查询。
	 */
	private void asynQuery(String reportQueryId, String pageId) {
		// The job runs ReportTask as the current user and org, with the possibly suffixed page id
		// as a parameter. Progress is set to 5 under the unsuffixed page id.
		JobInfo job = new JobInfo();
		job.setJobType(JobType.REALTIME);
		job.setName(getItemType().getDisplayName().getDefaultItem());
		job.setTaskClassname("kd.bos.mvc.report.ReportTask");
		job.setRunByUserId(RequestContext.get().getCurrUserId());
		job.setRunByOrgId(RequestContext.get().getOrgId());
		job.setAppId(getItemType().getAppId());
		Map<String, Object> params = new HashMap();
		params.put("pageId", pageId);
		params.put("ctrlId", getCtrlId());
		params.put("appId", getItemType().getAppId());
		params.put("type", "reportQuery");
		params.put("reportQueryId", reportQueryId);
		job.setParams(params);

		String taskId = JobClient.dispatch(job);

		IPageCache pageCache = getView().getPageCache();
		pageCache.put("taskId", taskId);
		ReportCacheManager.getInstance().getCache().setProgress(getPageId(), 5);
	}

	/**
	 * Returns null when no task parameter is cached for this page and control.
	 */
	public Object getOtherQueryParam() {
		ReportTaskParam param = getReportCache().getReportTaskParam(getPageId(), getCtrlId());
		if (param == null) {
			return null;
		}
		return getReportCache().getOtherQueryParam(param, getPageId());
	}

	public ReportQueryParam getReportQueryParam() {
		return getReportCache().getReportQueryParam(getPageId());
	}

	/**
	 * No limit applies to direct exports, or when the thread is flagged for largeDataExport.
	 * Otherwise the limit stored by query() is used.
	 */
	private ReportResultLimit getReportResultLimit() {
		String directExportExcel = getView().getPageCache().get("DirectExportExcel");
		if ((StringUtils.isNotEmpty(directExportExcel)) && (!StringUtils.equals(directExportExcel, "exportreport"))) {
			return null;
		}
		Object type = ThreadCache.get("bos_report_limit_type");
		if (((type instanceof String)) && (StringUtils.equals("largeDataExport", (String) type))) {
			return null;
		}
		return getReportCache().getReportResultLimit(getPageId(), getCtrlId());
	}
}
