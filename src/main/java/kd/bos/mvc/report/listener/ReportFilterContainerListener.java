/*
 * Connects a report view to its common filter container. It gives the container a cloned entity
 * type, a title, a filter model and four listeners. On init, a new query param is filled by
 * plugins and its values are pushed into the filter columns as defaults. On bind, per-user page
 * sizes are loaded, a query param is built from the client filter if the view has none, and the
 * query runs. On search click, the param is rebuilt from the new filter, keeping column-header
 * filters and second-filter options, then plugins are notified and the query runs again. Every
 * path reads and writes the view's query param.
 */
package kd.bos.mvc.report.listener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.report.DateEnum;
import kd.bos.entity.report.FastFilter;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.ReportViewPluginProxy;

/**
 * 报表基于filterContainer的监听器
 *
 */
public class ReportFilterContainerListener {
	/**
	 * Used only to log a warning when loading user page settings fails.
	 */
	private static final Log log = LogFactory.getLog(ReportFilterContainerListener.class);

	private static final String FILTER_MODEL_NAME = "kd.bos.filter.FilterModel";
	/**
	 * The report view whose controls, cache, query param and plugin proxy every listener here
	 * reads or writes; it is set once by the constructor.
	 */
	private ReportView view;

	public ReportFilterContainerListener(ReportView view) {
		this.view = view;
	}

	/**
	 * Does nothing when the view has no filter container. Listeners are attached only here, so
	 * container events fired before this call are not handled.
	 */
	public void addFilterContainerListener() {
		//添加报表通用条件容器监听器
		final FilterContainer commCont = view.getFilterContainer();
		if (commCont != null) {
			//开启方案共享配置
			commCont.setNeedShareScheme(true);
			commCont.setEntityId(view.getEntityId());
			try {
				// When this list has no query plugin and names a data source, the container
				// filters on that data source's entity type; otherwise it keeps its own type. In
				// both cases it gets a clone rather than the instance it was handed.
				ReportList reportList = view.getControl("reportlistap");
				//报表无查询插件且指定了数据源时，使用数据源的实体类型
				if(reportList!=null && !reportList.existQueryPlugin() && StringUtils.isNotEmpty(reportList.getDataSourceId())){
					String entity = reportList.getDataSourceId();
					commCont.setEntityType((MainEntityType) EntityMetadataCache.getDataEntityTypeById(entity).clone());
				} else {
					commCont.setEntityType((MainEntityType) commCont.getEntityType().clone());
				}
			} catch (CloneNotSupportedException e) {
				// The checked clone failure is rethrown as a system-error KDException, so setup
				// stops at this point.
				throw new KDException(e, BosErrorCode.systemError, new Object[]{e});
			}
			commCont.setFilterModelClassName("kd.bos.filter.FilterModel");
			//设置容器标题
			setFilterContainerTitle(commCont);
			//增加filterContainer初始化监听器
			addFilterContainerInitListener(commCont);

			//增加快速过滤条件查询监听器
			addSearchClickListener(commCont);

			//增加控件绑定数据监听，绑定后执行查询
			commCont.addAfterBindDataListener((afterBindDataEvent)->{
				//加载用户配置的分页数
				loadUserConfig(view,view.getRootControl().getItems());

				// A query param the view already holds, such as one the init listener set, is kept
				// as it is. The query below runs on every bind either way.
				if(!view.hasQueryParam()) {
					//尚未设置查询参数时，根据过滤器参数构建
					//获取过滤器参数
					FilterParameter filterParam = commCont.getContext().getClientQueryFilterParameter();
					//构建查询参数
					ReportQueryParam queryParam = buildReportQueryParam(filterParam);
					view.setQueryParam(queryParam);
				}
				view.fireQuery();
			});
			//过滤器F7选择前监听器
			commCont.addBeforeF7SelectListener(view.getReportViewPluginProxy()::fireFilterContainerBeforeF7Select);
		}
	}


	/**
	 * 增加快速过滤条件查询监听器
	 */
	private void addSearchClickListener(FilterContainer filterContainer) {
		filterContainer.addSearchClickListener(new SearchClickListener() {
			@Override
			public void click(SearchClickEvent searchClickEvent) {
				FilterParameter filterParam = searchClickEvent.getFilterParameter();
				// The previous filter is read before the param is replaced, so column-header
				// filter items and second-filter options carry over into the new query. This needs
				// the view to already hold a query param with a filter.
				FilterInfo lastFilterInfo = view.getQueryParam().getFilter();
				List<FilterItemInfo> tableHeadFilterItems = lastFilterInfo.getTableHeadFilterItems();
				ReportQueryParam queryParam = buildReportQueryParam(filterParam);
				//将列头过滤条件带入ReportQueryParam，后台查询取用
				queryParam.getFilter().setTableHeadFilterItems(tableHeadFilterItems);
				//将列二次过滤性质带入ReportQueryParam，后台查询取用
				queryParam.getFilter().copyCol2ndFilterOption(lastFilterInfo);
				//向ReportQueryParam设置快过滤条件
				FastFilter fastFilter = new FastFilter((List) searchClickEvent.getFilterValues().get("fastfilter"), searchClickEvent.getFastQFilters());
				queryParam.getFilter().setFastFilter(fastFilter);
				//指定了查询数据源时，设置该数据源的通用过滤条件
				ReportTaskParam param = view.getReportCache().getReportTaskParam(view.getPageId(), "reportlistap");
				// The map is set only when the task names a query data source and there is at
				// least one QFilter. Otherwise the commFilter built by buildReportQueryParam, if
				// any, stays.
				if (param != null && StringUtils.isNotBlank(param.getQueryDataSource()) && filterParam != null
						&& filterParam.getQFilters() != null && filterParam.getQFilters().size() > 0) {
					// 把过滤器里的条件做And操作
					Map<String, QFilter> map = new HashMap<>();
					// and() is called on the first QFilter of the list itself, so that element of
					// filterParam is changed in place to hold the whole conjunction. Example: [a,
					// b, c] leaves element 0 as a AND b AND c. Building the param has done so
					// already when the report list has a data source.
					QFilter qfilter = filterParam.getQFilters().get(0);
					ReportList reportList = view.getReportList();
					if (reportList == null || StringUtils.isBlank(reportList.getDataSourceId())) {
						for (int i = 1; i < filterParam.getQFilters().size(); i++) {
							qfilter.and(filterParam.getQFilters().get(i));
						}
					}
					// The map is keyed by the task's query data source and replaces any map keyed
					// by the list's data source.
					map.put(param.getQueryDataSource(), qfilter);
					queryParam.getFilter().setCommFilter(map);
				}
				//将过滤器设置到ReportQueryParam中
				view.setQueryParam(queryParam);
				//快速过滤条件查询回调插件
				ReportViewPluginProxy viewPluginProxy = view.getReportViewPluginProxy();
				// Plugins are told of the search after the new param is stored and before the
				// query fires.
				FilterContainerSearchClickArgs filterContainerSearchClickArgs = new FilterContainerSearchClickArgs(searchClickEvent);
				viewPluginProxy.fireFilterContainerSearchClick(filterContainerSearchClickArgs);
				view.fireQuery();
			}
		});
	}

	private void addFilterContainerInitListener(FilterContainer filterContainer) {
		filterContainer.addFilterContainerInitListener(new FilterContainerInitListener() {
			@Override
			public void filterContainerInit(FilterContainerInitEvent evt) {
				ReportViewPluginProxy viewPluginProxy = view.getReportViewPluginProxy();
				// 务必先fireInitDefaultQueryParam
				if (view.getQueryParam() == null) {
					ReportQueryParam queryParam = new ReportQueryParam();
					// Plugins fill the new param first because the defaults copied into the
					// columns come from its filter items.
					viewPluginProxy.fireInitDefaultQueryParam(queryParam);

					setDefaultQueryParam(evt.getCommonFilterColumns(), queryParam);
					view.setQueryParam(queryParam);
				}
				// Fires on every init, with the new param or the one the view already held.
				viewPluginProxy.fireFilterContainerInit(evt, view.getQueryParam());
			}
		});
	}

	/**
	 * Matches filter items to columns by field name and sets them as column defaults. Columns with
	 * no item or a null value are left unchanged. The method returns at once when the param or its
	 * filter is null. The column list itself must not be null.
	 */
	private void setDefaultQueryParam(List<FilterColumn> filterColumnList, ReportQueryParam queryParam) {
		if (queryParam == null || queryParam.getFilter() == null) {
			return;
		}
		// 已选择默认值也就是指的query参数里面有
		for (FilterColumn filterColumn : filterColumnList) {
			String propName = filterColumn.getFieldName();
			FilterItemInfo filterItem = queryParam.getFilter().getFilterItem(propName);
			if (filterItem == null) {
				continue;
			}
			Object val = filterItem.getValue();
			if (val == null) {
				continue;
			}
			if (val instanceof DynamicObject) {
				// A DynamicObject becomes its primary-key string; for example, a pk of 1001 gives
				// "1001".
				filterColumn.setDefaultValue(((DynamicObject) val).getPkValue().toString());
			} else if (val instanceof DateEnum) {
				// 日期枚举取其值作为默认值
				filterColumn.setDefaultValue(((DateEnum) val).getValue());
			} else if (val instanceof String[]) {
				// Each selection of the String[] is a default value of its own.
				filterColumn.setDefaultValues(Arrays.asList((Object[]) val));
			} else {
				// Any other value goes through toString; for example, Integer 5 gives "5".
				filterColumn.setDefaultValue(val.toString());
			}
		}
	}

	/**
	 * The show parameter's caption is used first. If it is blank and the container has no title,
	 * the form config caption is used instead. If both stay blank, the container's title is not
	 * touched; for example, a blank caption with a titled container keeps that title.
	 */
	private void setFilterContainerTitle(FilterContainer filterContainer) {
		LocaleString title;
		title = new LocaleString(view.getFormShowParameter().getCaption());
		if (StringUtils.isBlank(title) && StringUtils.isBlank(filterContainer.getTitle())) {
			title = FormMetadataCache.getFormConfig(view.getEntityId()).getCaption();
		}
		if (StringUtils.isNotBlank(title)) {
			filterContainer.setTitle(title);
		}
	}

	/**
	 * Builds a fresh param whose FilterInfo holds the QFilter list and one filter item per QFilter
	 * and nested QFilter. When the report list names a data source, it also holds a commFilter
	 * keyed by that id. A null filterParam gives an empty FilterInfo.
	 */
	private ReportQueryParam buildReportQueryParam(FilterParameter filterParam) {
		ReportQueryParam reportQueryParam = new ReportQueryParam();
		ReportList reportList = view.getReportList();
		FilterInfo commonFilter = new FilterInfo();
		reportQueryParam.setFilter(commonFilter);
		if (reportList != null && StringUtils.isNotBlank(reportList.getDataSourceId())) {
			QFilter qfilter = null;
			if (filterParam != null && filterParam.getQFilters() != null && filterParam.getQFilters().size() > 0) {
				// For example, [a, b] leaves element 0 as a AND b, while the list stored below
				// still holds b as its own element.
				qfilter = filterParam.getQFilters().get(0);
				for (int i = 1; i < filterParam.getQFilters().size(); i++) {
					qfilter.and(filterParam.getQFilters().get(i));
				}
			}
			if (qfilter != null) {
				Map<String, QFilter> map = new HashMap<>();
				map.put(reportList.getDataSourceId(), qfilter);
				commonFilter.setCommFilter(map);
			}
		}
		// An empty list is still stored; only a null one is skipped.
		if (filterParam != null && filterParam.getQFilters() != null) {
			commonFilter.setQFilters(filterParam.getQFilters());
			forQFilter(filterParam.getQFilters(), commonFilter);
		}
		return reportQueryParam;
	}


	/**
	 * 处理过滤条件，供后台查询使用
	 */
	private void forQFilter(List<QFilter> qFilters, FilterInfo filterInfo) {
		for (QFilter qFilter : qFilters) {
			forQFilter(qFilter, filterInfo);
		}
	}

	/**
	 * Adds the filter's property, value and compare operator, then recurses depth-first into each
	 * nested filter from getNests(false). Null filters are skipped.
	 */
	private void forQFilter(QFilter qFilter, FilterInfo filterInfo) {
		if (qFilter == null) {
			return;
		}
		filterInfo.addFilterItem(qFilter.getProperty(), qFilter.getValue(), qFilter.getCP());
		List<QFilter.QFilterNest> nests = qFilter.getNests(false);
		for (QFilter.QFilterNest nest : nests) {
			forQFilter(nest.getFilter(), filterInfo);
		}
	}

	/**
	 * 加载用户配置的分页数，递归处理容器内的报表列表
	 */
	private void loadUserConfig(ReportView view,List<Control> controls) {
		try {
			for (Control control : controls) {
				if (control instanceof ReportList) {
					ReportList reportList = (ReportList) control;
					try(EntityTraceSpan span = EntityTracer.create(ReportView.class.getSimpleName(), "loadUserConfig")){
						if (span.isRealtime()) {
							span.addLocaleTag("splitPage", reportList.isSplitPage());
						}
						if (!reportList.isSplitPage()) {
							continue;
						}
						// For example, entity "rpt" and list "reportlistap" give
						// "rpt_reportlistap__report_userconfig"; there is a double underscore
						// because the suffix already starts with one.
						String key = String.format("%s_%s_%s", view.getEntityId(), reportList.getKey(), "_report_userconfig");
						String currUserSetting = view.getModel().getCurrUserSetting(key);
						int pageRow = reportList.getPageRow();
						if (currUserSetting != null) {

							Map<String, Object> setting = (Map<String, Object>) SerializationUtils.fromJsonString(
									currUserSetting, Map.class);
							if (!CollectionUtils.isEmpty(setting)) {
								Object pageRowsObj = setting.get("pageRows");
								// For example, {"pageRows":50} sets 50. A zero, a negative number
								// or a value that is not an Integer keeps the list's own page
								// rows.
								if (pageRowsObj instanceof Integer && (Integer) pageRowsObj > 0) {
									pageRow = (Integer) pageRowsObj;
								}
							}
						}
						if (span.isRealtime()) {
							span.addLocaleTag("pageRowsObj", pageRow);
						}
						reportList.getEntryState().setPageRows(pageRow);
					}
				} else if (control instanceof Container) {
					// The nested call has its own catch, so a failure inside a container is logged
					// there and the outer loop goes on. The nested call also sets the loaded flag
					// itself.
					loadUserConfig(view, ((Container) control).getItems());
				}
			}
			// 标识用户配置已加载
			view.getModel().putContextVariable("report_hasLoadUserConfig", true);
		} catch (Exception e) {
			// A failure stops the remaining controls at this level, and this level does not set
			// the loaded flag.
			log.warn("加载报表用户设置分页数异常", e);
		}
	}

}
