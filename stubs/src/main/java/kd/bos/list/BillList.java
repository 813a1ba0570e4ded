// Stand-in for the platform's BillList: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.BindingContext;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.list.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.BillListGetEntityTypeEvent;
import kd.bos.list.events.BillListGetEntityTypeListener;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.list.events.SetCellsDataEvent;
import kd.bos.list.events.SetCellsDataListener;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;

/**
 * The bill list grid of a list page. It owns the list model (the project's list model class, created by
 * name), merges the filters set on it (before-bind filter, the user's filter, tree/query filter and the
 * permission filters) into the model's filter, binds a page of rows and sends it to the client
 * ("setData"), keeps the rows of the current page and the selection, and calls the listeners added to
 * it. Client requests reach it through listRowClick, listRowDoubleClick, hyperLinkClick, selectRows,
 * setPageIndex, setCellFieldValue and getSumData; the set-filter listeners run before each page query.
 */
public class BillList extends AbstractGrid {

	/** The class of the list model the list creates. */
	private static final String LIST_MODEL_CLASS = "kd.bos.mvc.list.ListModel";

	private static final int DEFAULT_PAGE_ROW = 20;

	private String billFormId;
	private String entityId;
	private EntityType entityType;
	private ControlContext context;
	private ListUserOption listUserOption = new ListUserOption();
	private transient IListModel listModel;
	private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs;
	private List<Map<String, Object>> listFieldsControlColumns = new ArrayList<>();

	private FilterParameter filterParameter = new FilterParameter();
	private FilterParameter clientQueryFilterParameter = new FilterParameter();
	private FilterParameter queryFilterParameter = new FilterParameter();
	private QFilter mainOrgQFilter;
	private QFilter specialDataPermQFilter;
	private List<QFilter> dataPermQFilters = new ArrayList<>();
	private FieldControlRules fieldControlRules;
	private List<Long> selectedMainOrgIds = new ArrayList<>();
	private String entryEntity;

	private int pageRow = DEFAULT_PAGE_ROW;
	private int pageIndex = 1;
	private String defaultView;
	private String ctlTips;
	private boolean hasFilter;
	private String summaryFieldId;
	private List<String> summaryFieldIds = new ArrayList<>();
	private String filter;
	private boolean multi = true;
	private String queryType;
	private boolean selectedAll;
	private boolean defaultOrder;
	private String sortSetting;
	private List<String> mulCurrencyFields = new ArrayList<>();
	private boolean indexMode;
	private boolean enableCustomSum = true;
	private boolean sumDataLoadOnFirst;
	private boolean asyncSum;
	private boolean showDisabledData;
	private boolean clearSelection;
	private String selectedRowCondition;

	/** The rows of the page bound last (absolute index of its first row in pageStart). */
	private final ListSelectedRowCollection currentPageRows = new ListSelectedRowCollection();
	private int pageStart;
	private int focusRow = -1;
	private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

	private final List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();
	private final List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();
	private final List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();
	private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
	private final List<BillListGetEntityTypeListener> billListGetEntityTypeListeners = new ArrayList<>();
	private final List<CreateListColumnsListener> createListColumnsListeners = new ArrayList<>();
	private final List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
	private final List<SetCellFieldValueListener> setCellFieldValueListeners = new ArrayList<>();
	private final List<SetCellsDataListener> setCellsDataListeners = new ArrayList<>();
	private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
	private final List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();
	private final List<AfterMobileListPushDownRefreshListener> mobileListPushDownRefreshListeners = new ArrayList<>();
	private final List<ListRowClickListener> listRowClickListeners = new ArrayList<>();
	private final List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();
	private final List<Consumer<ListHyperLinkClickEvent>> hyperClickListeners = new ArrayList<>();
	private final List<Consumer<ListHyperLinkClickEvent>> listHyperLinkClickListeners = new ArrayList<>();
	private final List<Consumer<ListExpandEvent>> listExpandListeners = new ArrayList<>();
	private final List<Consumer<ListRowFilterEvent>> listRowFilterListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> chatListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> entryHyperLinkClickListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> listFieldsControlListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> listRowDetailShowListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> listRowSelectAllListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> listRowSortListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> pagerClickListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> queryBillDataCountListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> queryExceedMaxCountListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> queryRealCountListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> querySumDataListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> scrollListListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> selectPageAllRowsListeners = new ArrayList<>();

	public BillList() {
	}

	public BillList(String key) {
		setKey(key);
	}

	// ------------------------------------------------------------------ identity and metadata

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		if (billFormId != null && !billFormId.equals(this.billFormId)) {
			this.entityType = null;
			this.listModel = null;
		}
		this.billFormId = billFormId;
	}

	/** The entity listed: the one set, else the entity of the bill form, else the bill form id. */
	public String getEntityId() {
		if (entityId != null && !entityId.isEmpty()) {
			return entityId;
		}
		if (billFormId != null) {
			FormConfig config = FormMetadataCache.getFormConfig(billFormId);
			if (config != null && config.getEntityTypeId() != null) {
				return config.getEntityTypeId();
			}
		}
		return billFormId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/** The entity type listed (registered metadata); listeners may replace it. Null when not registered. */
	public EntityType getEntityType() {
		if (entityType == null) {
			String id = getEntityId();
			EntityType type = id == null ? null : EntityMetadataCache.getDataEntityType(id);
			BillListGetEntityTypeEvent e = new BillListGetEntityTypeEvent(this, type);
			for (BillListGetEntityTypeListener l : new ArrayList<>(billListGetEntityTypeListeners)) {
				l.getEntityType(e);
			}
			entityType = e.getNewEntityType();
		}
		return entityType;
	}

	public ControlContext getContext() {
		return context;
	}

	public void setContext(ControlContext context) {
		this.context = context;
	}

	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption == null ? new ListUserOption() : listUserOption;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	public void setBeforeCreateListColumnsArgs(BeforeCreateListColumnsArgs beforeCreateListColumnsArgs) {
		this.beforeCreateListColumnsArgs = beforeCreateListColumnsArgs;
	}

	/** The columns shown: those of the column args when set, else the list columns among the items (a new list). */
	public List<IListColumn> getShowListColumns() {
		if (beforeCreateListColumnsArgs != null) {
			return new ArrayList<>(beforeCreateListColumnsArgs.getListColumns());
		}
		List<IListColumn> columns = new ArrayList<>();
		collectColumns(getItems(), columns);
		return columns;
	}

	private static void collectColumns(List<Control> items, List<IListColumn> columns) {
		for (Control item : items) {
			if (item instanceof IListColumn && !(item instanceof Container)) {
				columns.add((IListColumn) item);
			}
			if (item instanceof Container) {
				collectColumns(((Container) item).getItems(), columns);
			}
		}
	}

	/**
	 * One list field per shown column with a field key (summed when its column shows a total; filled by the
	 * column's service when it has one).
	 */
	public List<ListField> getListFields() {
		Map<String, ListField> fields = new LinkedHashMap<>();
		for (IListColumn column : getShowListColumns()) {
			String key = column.getListFieldKey();
			if (key != null && !key.trim().isEmpty()) {
				ListField field = fields.computeIfAbsent(key, ListField::new);
				if (ColumnMetaFactory.getListColumnMeta(column.getClass().getSimpleName()) != null) {
					field.setColumnService(column.getClass().getSimpleName(), column.getColumnServiceContext());
				}
				if (column instanceof ListColumn && ((ListColumn) column).getSummary() == 1) {
					field.setSummary(1);
				}
			}
		}
		return new ArrayList<>(fields.values());
	}

	/** The key of the list's grid view; "" when it has none. */
	public String getListGridViewKey() {
		for (Control item : getItems()) {
			if (item instanceof ListGridView) {
				return item.getKey();
			}
		}
		return "";
	}

	public List<Map<String, Object>> getListFieldsControlColumns() {
		return listFieldsControlColumns;
	}

	public void setListFieldsControlColumns(List<Map<String, Object>> listFieldsControlColumns) {
		this.listFieldsControlColumns = listFieldsControlColumns;
	}

	// ------------------------------------------------------------------ filters

	public void setFilterParameter(FilterParameter filterParameter) {
		this.filterParameter = filterParameter == null ? new FilterParameter() : filterParameter;
	}

	public FilterParameter getClientQueryFilterParameter() {
		return clientQueryFilterParameter;
	}

	public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
		this.clientQueryFilterParameter = clientQueryFilterParameter == null ? new FilterParameter()
				: clientQueryFilterParameter;
	}

	public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
		this.queryFilterParameter = queryFilterParameter == null ? new FilterParameter() : queryFilterParameter;
	}

	public QFilter getMainOrgQFilter() {
		return mainOrgQFilter;
	}

	public void setMainOrgQFilter(QFilter mainOrgQFilter) {
		this.mainOrgQFilter = mainOrgQFilter;
		ListCache cache = getListCache();
		if (cache != null) {
			cache.setMainOrgQFilter(mainOrgQFilter);
		}
	}

	public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
		this.specialDataPermQFilter = specialDataPermQFilter;
		ListCache cache = getListCache();
		if (cache != null) {
			cache.setSpecialDataPermQFilter(specialDataPermQFilter);
		}
	}

	/** The data-permission filters (the non-filter elements of the list are ignored). */
	@SuppressWarnings("rawtypes")
	public void setDataPermQFilters(List dataPermQFilters) {
		List<QFilter> filters = new ArrayList<>();
		if (dataPermQFilters != null) {
			for (Object o : dataPermQFilters) {
				if (o instanceof QFilter) {
					filters.add((QFilter) o);
				}
			}
		}
		this.dataPermQFilters = filters;
		ListCache cache = getListCache();
		if (cache != null) {
			cache.setDataPermQFilters(filters);
		}
	}

	public FieldControlRules getFieldControlRules() {
		if (fieldControlRules == null && getListCache() != null) {
			fieldControlRules = getListCache().getFieldControlRules();
		}
		return fieldControlRules;
	}

	public void setFieldControlRules(FieldControlRules fieldControlRules) {
		this.fieldControlRules = fieldControlRules;
		ListCache cache = getListCache();
		if (cache != null) {
			cache.setFieldControlRules(fieldControlRules);
		}
	}

	public List<Long> getSelectedMainOrgIds() {
		return selectedMainOrgIds;
	}

	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		this.selectedMainOrgIds = selectedMainOrgIds == null ? new ArrayList<>() : selectedMainOrgIds;
	}

	public void setShowDisabledData(boolean showDisabledData) {
		this.showDisabledData = showDisabledData;
	}

	/**
	 * The filter the list queries with: the before-bind filter, the user's filter, the query (tree)
	 * filter, then the main-organisation, special and data permission filters; order of the
	 * before-bind filter; select fields of the user's filter.
	 */
	public FilterParameter generalFilterParameter() {
		List<QFilter> filters = new ArrayList<>();
		addAll(filters, filterParameter);
		addAll(filters, clientQueryFilterParameter);
		addAll(filters, queryFilterParameter);
		ListCache cache = getListCache();
		QFilter mainOrg = mainOrgQFilter != null ? mainOrgQFilter : cache == null ? null : cache.getMainOrgQFilter();
		QFilter special = specialDataPermQFilter != null ? specialDataPermQFilter
				: cache == null ? null : cache.getSpecialDataPermQFilter();
		List<QFilter> dataPerm = !dataPermQFilters.isEmpty() || cache == null ? dataPermQFilters
				: cache.getDataPermQFilters();
		if (mainOrg != null) {
			filters.add(mainOrg);
		}
		if (special != null) {
			filters.add(special);
		}
		filters.addAll(dataPerm);
		FilterParameter parameter = new FilterParameter(filters, filterParameter.getOrderBy());
		parameter.setSelectFields(clientQueryFilterParameter.getSelectFields());
		return parameter;
	}

	private static void addAll(List<QFilter> filters, FilterParameter parameter) {
		if (parameter != null && parameter.getQFilters() != null) {
			for (QFilter f : parameter.getQFilters()) {
				if (f != null) {
					filters.add(f);
				}
			}
		}
	}

	// ------------------------------------------------------------------ model and data

	/** The list model: the one of the last query, else a new one set up with this list's entity and listeners. */
	public IListModel getListModel() {
		if (listModel == null) {
			listModel = createListModel();
		}
		return listModel;
	}

	private IListModel createListModel() {
		IListModel model;
		try {
			model = (IListModel) Class.forName(LIST_MODEL_CLASS).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The list model class " + LIST_MODEL_CLASS + " cannot be created", e);
		}
		BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
		for (CreateListDataProviderListener l : new ArrayList<>(createListDataProviderListeners)) {
			l.beforeCreateListDataProvider(args);
		}
		if (args.getListDataProvider() != null) {
			model.setProvider(args.getListDataProvider());
		}
		ListModelContext modelContext = new ListModelContext();
		if (getView() != null && getView().getFormShowParameter() != null) {
			modelContext.setAppId(getView().getFormShowParameter().getAppId());
			modelContext.setRootPageId(getView().getFormShowParameter().getRootPageId());
		}
		modelContext.setMulCurrencyFields(mulCurrencyFields);
		modelContext.setAsyncSum(asyncSum);
		model.setListModelContext(modelContext);
		model.setEntityId(getEntityId());
		EntityType type = getEntityType();
		if (type != null) {
			model.setDataEntityType(type);
		}
		model.setLookup(context != null && context.isLookup());
		model.setListUserOption(listUserOption);
		model.setPackageDataListeners(packageDataListeners);
		model.setBeforePackageDataListeners(beforePackageDataListeners);
		return model;
	}

	/**
	 * A new model for a query (the model takes its fields once), set up with the current filter, page,
	 * rules and fields; it becomes the list's model.
	 */
	private IListModel prepareModel(FilterParameter parameter) {
		IListModel model = createListModel();
		listModel = model;
		PageRowCacheUtils.setControlKey(getKey());
		if (getView() != null) {
			model.setPageId(getView().getPageId());
		}
		model.setFieldCotnrolRules(getFieldControlRules());
		model.setFilterParameter(parameter);
		model.setListFields(getListFields());
		return model;
	}

	/**
	 * Binds the current page: the before-bind listeners run first (they may cancel), then the page is
	 * queried through the model and sent to the client, then the after-bind listeners run.
	 */
	@Override
	public void bindData(BindingContext bindingContext) {
		bindData(null, bindingContext);
	}

	private void bindData(ListEvent listEvent, BindingContext bindingContext) {
		ListBeforeBindDataEvent before = new ListBeforeBindDataEvent(this, listEvent);
		for (BeforeBindDataListener l : new ArrayList<>(beforeBindDataListeners)) {
			l.beforeBindData(before);
		}
		Map<String, Object> data;
		if (before.isCancel()) {
			data = new HashMap<>();
			data.put("rows", new ArrayList<>());
			data.put("rowcount", 0);
			data.put("datacount", 0);
			currentPageRows.clear();
		} else {
			data = queryPage();
		}
		SetCellsDataEvent cells = new SetCellsDataEvent(this, data);
		for (SetCellsDataListener l : new ArrayList<>(setCellsDataListeners)) {
			l.setCellsData(cells);
		}
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "setData", data);
		}
		AfterBindDataEvent after = new AfterBindDataEvent(this);
		for (AfterBindDataListener l : new ArrayList<>(afterBindDataListeners)) {
			l.afterBindData(after);
		}
	}

	private Map<String, Object> queryPage() {
		SetFilterEvent setFilterEvent = new SetFilterEvent(this);
		for (SetFilterListener l : new ArrayList<>(setFilterListeners)) {
			l.setFilter(setFilterEvent);
		}
		int rows = getPageRows();
		int start = (getPageIndex() - 1) * rows;
		FilterParameter parameter = generalFilterParameter();
		ListCache cache = getListCache();
		if (cache != null) {
			cache.setListViewFilterParameter(parameter);
		}
		dropTotalsOfOtherFilter(parameter);
		IListModel model = prepareModel(parameter);
		Map<String, Object> data = model.getData(start, rows);
		if (data == null) {
			data = new HashMap<>();
		}
		pageStart = start;
		rememberPageRows(model, data);
		IPageCache pageCache = getPageCache();
		if (pageCache != null && data.get("datacount") != null) {
			pageCache.put(getKey() + "_dc", String.valueOf(data.get("datacount")));
		}
		return data;
	}

	/**
	 * A query under other filters than the page's last one drops the totals kept for the last one (totals
	 * "&lt;key&gt;_tfbd" and per-currency totals "&lt;key&gt;_FieldSumData_&lt;field&gt;"), so they are summed again.
	 */
	private void dropTotalsOfOtherFilter(FilterParameter parameter) {
		IPageCache pageCache = getPageCache();
		if (pageCache == null) {
			return;
		}
		StringBuilder filters = new StringBuilder();
		for (QFilter f : parameter.getQFilters()) {
			filters.append(f).append(';');
		}
		String last = pageCache.get(getKey() + "_sumfilter");
		if (last != null && !last.equals(filters.toString())) {
			pageCache.remove(getKey() + "_tfbd");
			for (String field : mulCurrencyFields) {
				pageCache.remove(getKey() + "_FieldSumData_" + field);
			}
		}
		pageCache.put(getKey() + "_sumfilter", filters.toString());
	}

	/** Rows per page: the grid state's when the client set one, else the list's. */
	private int getPageRows() {
		GridState state = getEntryState();
		if (state != null && state.getPageRows() > 0) {
			return state.getPageRows();
		}
		return pageRow > 0 ? pageRow : DEFAULT_PAGE_ROW;
	}

	/** Keeps the rows of the page: pk, bill no, status, number and name when the rows carry them. */
	@SuppressWarnings("unchecked")
	private void rememberPageRows(IListModel model, Map<String, Object> data) {
		currentPageRows.clear();
		QueryResult result = model.getQueryResult();
		DynamicObjectCollection collection = result == null ? null : result.getCollection();
		if (collection != null) {
			for (DynamicObject row : collection) {
				ListSelectedRow selectedRow = new ListSelectedRow(row.getPkValue());
				DynamicObjectType type = row.getDataEntityType();
				if (type.getProperty("billno") != null) {
					selectedRow.setBillNo(toText(row.get("billno")));
				}
				if (type.getProperty("billstatus") != null) {
					selectedRow.setBillStatus(toText(row.get("billstatus")));
				}
				if (type.getProperty("number") != null) {
					selectedRow.setNumber(toText(row.get("number")));
				}
				if (type.getProperty("name") != null) {
					selectedRow.setName(toText(row.get("name")));
				}
				currentPageRows.add(selectedRow);
			}
		} else {
			List<List<Object>> rows = (List<List<Object>>) data.get("rows");
			Map<String, Integer> dataIndex = (Map<String, Integer>) data.get("dataindex");
			List<String> postCols = (List<String>) data.get("postcols");
			if (rows != null && dataIndex != null && postCols != null && !postCols.isEmpty()
					&& dataIndex.get(postCols.get(0)) != null) {
				int index = dataIndex.get(postCols.get(0));
				for (List<Object> row : rows) {
					currentPageRows.add(new ListSelectedRow(row.get(index)));
				}
			}
		}
		if (getView() != null) {
			List<Object> pks = new ArrayList<>();
			for (ListSelectedRow row : currentPageRows) {
				pks.add(row.getPrimaryKeyValue());
			}
			PageRowCacheUtils.putPageRows(getView().getPageId(), getKey(), pks);
		}
	}

	private static String toText(Object value) {
		return value == null ? null : value.toString();
	}

	public void refresh() {
		bindData(null);
	}

	/** A page of rows queried for export (forExport true: formatted for export) or for the caller. */
	public QueryResult queryBatchData(boolean forExport, int start, int limit) {
		IListModel model = prepareModel(generalFilterParameter());
		if (forExport) {
			model.queryExportData(start, limit);
		} else {
			model.getData(start, limit);
		}
		return model.getQueryResult();
	}

	/** The rows of the given selection, by their pks. */
	public QueryResult queryDataBySelectedRows(ListSelectedRowCollection rows) {
		FilterParameter parameter = generalFilterParameter();
		List<Object> pks = new ArrayList<>();
		for (ListSelectedRow row : rows) {
			pks.add(row.getPrimaryKeyValue());
		}
		List<QFilter> filters = new ArrayList<>(parameter.getQFilters());
		filters.add(new QFilter("id", "in", pks));
		IListModel model = prepareModel(new FilterParameter(filters, parameter.getOrderBy()));
		model.getData(0, Math.max(pks.size(), 1));
		return model.getQueryResult();
	}

	public int queryBillDataCount() {
		notify(queryBillDataCountListeners);
		return prepareModel(generalFilterParameter()).getBillDataCount();
	}

	/** The number of rows matching the filter; also kept in the page cache under "&lt;key&gt;_dc". */
	public int getRealCount() {
		notify(queryRealCountListeners);
		int count = prepareModel(generalFilterParameter()).getRealCount();
		IPageCache pageCache = getPageCache();
		if (pageCache != null) {
			pageCache.put(getKey() + "_dc", String.valueOf(count));
		}
		return count;
	}

	/** The totals of the given fields (all totals when none is given). */
	public List<SummaryResult> querySummaryResults(String... summaryFields) {
		notify(querySumDataListeners);
		List<SummaryResult> all = prepareModel(generalFilterParameter()).getSummaryResults();
		List<SummaryResult> results = new ArrayList<>();
		if (all != null) {
			Set<String> wanted = new LinkedHashSet<>();
			if (summaryFields != null) {
				for (String f : summaryFields) {
					wanted.add(f);
				}
			}
			for (SummaryResult r : all) {
				if (wanted.isEmpty() || wanted.contains(r.getFieldName())) {
					results.add(r);
				}
			}
		}
		return results;
	}

	/** Client request: the totals of the summed fields under the current filter, sent as "setSumData" [{k, v, s}]. */
	public void getSumData() {
		List<Map<String, Object>> sums = new ArrayList<>();
		for (SummaryResult r : querySummaryResults()) {
			Map<String, Object> item = new HashMap<>();
			item.put("k", r.getFieldName() == null ? null : r.getFieldName().replace('.', '_'));
			item.put("v", r.getNumberPrecision() == null ? null : r.getNumberPrecision().getResult());
			item.put("s", r.getSummary());
			sums.add(item);
		}
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "setSumData", sums);
		}
	}

	// ------------------------------------------------------------------ rows and selection

	/** The rows of the current page. */
	public ListSelectedRowCollection getCurrentListAllRowCollection() {
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		rows.addAll(currentPageRows);
		return rows;
	}

	private ListSelectedRow pageRow(int rowIndex) {
		int i = rowIndex - pageStart;
		return i >= 0 && i < currentPageRows.size() ? currentPageRows.get(i) : null;
	}

	/** The focused row of the current page; null when none. */
	public ListSelectedRow getCurrentSelectedRowInfo() {
		int row = focusRow;
		GridState state = getEntryState();
		if (row < 0 && state != null) {
			row = state.getFocusRow();
		}
		return row < 0 ? null : pageRow(row);
	}

	public Object getFocusRowPkId() {
		ListSelectedRow row = getCurrentSelectedRowInfo();
		return row == null ? null : row.getPrimaryKeyValue();
	}

	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	/** Adds rows to the selection (rows chosen before the list opened). */
	public void putSelectedRows(ListSelectedRowCollection rows) {
		if (rows != null) {
			for (ListSelectedRow row : rows) {
				if (!selectedRows.contains(row)) {
					selectedRows.add(row);
				}
			}
		}
	}

	public String getSelectedRowCondition() {
		return selectedRowCondition;
	}

	public void setSelectedRowCondition(String selectedRowCondition) {
		this.selectedRowCondition = selectedRowCondition;
	}

	/** Client request: selects the given rows (absolute row indexes) of the current page. */
	public void selectRows(int... rows) {
		selectedRows.clear();
		for (int r : rows) {
			ListSelectedRow row = pageRow(r);
			if (row != null) {
				selectedRows.add(row);
			}
		}
		if (rows.length > 0) {
			setFocus(rows[0]);
		}
		GridState state = getEntryState();
		if (state != null) {
			state.selectRow(rows);
		}
	}

	private void setFocus(int row) {
		focusRow = row;
		GridState state = getEntryState();
		if (state != null) {
			state.setFocusRow(row);
		}
	}

	/** Drops the selected row whose text (as shown in the selected list) is given. */
	public void restoreSelection(String rowText) {
		selectedRows.removeIf(r -> String.valueOf(r).equals(rowText));
	}

	/** Keeps only the selected rows whose pk is one of the given ones. */
	public void restoreUnRemovablePks(List<String> pks) {
		selectedRows.removeIf(r -> !pks.contains(String.valueOf(r.getPrimaryKeyValue())));
	}

	/** Orders the selection as the given row texts. */
	public ListSelectedRowCollection sortListSelectedRowsByKeys(List<String> keys) {
		ListSelectedRowCollection sorted = new ListSelectedRowCollection();
		for (String key : keys) {
			for (ListSelectedRow row : selectedRows) {
				if (String.valueOf(row).equals(key) && !sorted.contains(row)) {
					sorted.add(row);
				}
			}
		}
		for (ListSelectedRow row : selectedRows) {
			if (!sorted.contains(row)) {
				sorted.add(row);
			}
		}
		selectedRows.clear();
		selectedRows.addAll(sorted);
		return sorted;
	}

	public void clearSelection() {
		selectedRows.clear();
		EventObject e = new EventObject(this);
		for (Consumer<EventObject> l : new ArrayList<>(clearSelectionListeners)) {
			l.accept(e);
		}
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "clearSelRows");
		}
	}

	public void setClearSelection(boolean clearSelection) {
		this.clearSelection = clearSelection;
	}

	// ------------------------------------------------------------------ client requests

	/** Client request: a click on a row; the row becomes the focus and the selection. */
	public void listRowClick(int row) {
		selectRows(row);
		ListRowClickEvent e = new ListRowClickEvent(this, row, getSelectedRows());
		for (ListRowClickListener l : new ArrayList<>(listRowClickListeners)) {
			l.listRowClick(e);
		}
	}

	/** Client request: a double click on a row. */
	public void listRowDoubleClick(int row) {
		selectRows(row);
		ListRowClickEvent e = new ListRowClickEvent(this, row, getSelectedRows());
		for (ListRowClickListener l : new ArrayList<>(listRowDoubleClickListeners)) {
			l.listRowDoubleClick(e);
		}
	}

	/** Client request: a click on a hyperlink cell. */
	public void hyperLinkClick(String fieldName, int row) {
		setFocus(row);
		ListHyperLinkClickEvent e = new ListHyperLinkClickEvent(this, fieldName, row);
		for (Consumer<ListHyperLinkClickEvent> l : new ArrayList<>(listHyperLinkClickListeners)) {
			l.accept(e);
		}
		for (Consumer<ListHyperLinkClickEvent> l : new ArrayList<>(hyperClickListeners)) {
			l.accept(e);
		}
	}

	/** Client request: a value typed into a cell. */
	public void setCellFieldValue(String fieldKey, int row, Object value) {
		SetCellFieldValueArgs args = new SetCellFieldValueArgs(this, fieldKey, row, value);
		for (SetCellFieldValueListener l : new ArrayList<>(setCellFieldValueListeners)) {
			l.setCellFieldValue(args);
		}
	}

	/** Shows the given page from the next bind on; the pager listeners run. */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = Math.max(pageIndex, 1);
		GridState state = getEntryState();
		if (state != null) {
			state.setCurrentPageIndex(this.pageIndex);
		}
		notify(pagerClickListeners);
	}

	private void notify(List<Consumer<EventObject>> listeners) {
		EventObject e = new EventObject(this);
		for (Consumer<EventObject> l : new ArrayList<>(listeners)) {
			l.accept(e);
		}
	}

	/** The page shown: the grid state's when the client set one, else the list's. */
	public int getPageIndex() {
		GridState state = getEntryState();
		if (state != null && state.getCurrentPageIndex() > 0) {
			return state.getCurrentPageIndex();
		}
		return Math.max(pageIndex, 1);
	}

	/** Opens the column settings of the list on the client. */
	public void showListColumnSetting(String schemeId) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "showListColumnSetting", schemeId);
		}
	}

	/** Opens the sort settings of the list on the client. */
	public void showListSort(String schemeId) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "showListSort", schemeId);
		}
	}

	// ------------------------------------------------------------------ template properties

	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	public String getDefaultView() {
		return defaultView;
	}

	public void setDefaultView(String defaultView) {
		this.defaultView = defaultView;
	}

	public String getCtlTips() {
		return ctlTips;
	}

	public void setCtlTips(String ctlTips) {
		this.ctlTips = ctlTips;
	}

	public boolean isHasFilter() {
		return hasFilter;
	}

	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}

	public String getSummaryFieldId() {
		return summaryFieldId;
	}

	public void setSummaryFieldId(String summaryFieldId) {
		this.summaryFieldId = summaryFieldId;
	}

	public List<String> getSummaryFieldIds() {
		return summaryFieldIds;
	}

	public void setSummaryFieldIds(List<String> summaryFieldIds) {
		this.summaryFieldIds = summaryFieldIds;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public boolean isSelectedAll() {
		return selectedAll;
	}

	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	public boolean isDefaultOrder() {
		return defaultOrder;
	}

	public void setDefaultOrder(boolean defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

	public String getSortSetting() {
		return sortSetting;
	}

	public void setSortSetting(String sortSetting) {
		this.sortSetting = sortSetting;
	}

	public List<String> getMulCurrencyFields() {
		return mulCurrencyFields;
	}

	public void setMulCurrencyFields(List<String> mulCurrencyFields) {
		this.mulCurrencyFields = mulCurrencyFields;
	}

	public boolean isIndexMode() {
		return indexMode;
	}

	public void setIndexMode(boolean indexMode) {
		this.indexMode = indexMode;
	}

	public boolean isEnableCustomSum() {
		return enableCustomSum;
	}

	public void setEnableCustomSum(boolean enableCustomSum) {
		this.enableCustomSum = enableCustomSum;
	}

	/** Totals computed by a background task and pushed to the page (template property). */
	public void setAsyncSum(boolean asyncSum) {
		this.asyncSum = asyncSum;
	}

	public boolean isSumDataLoadOnFirst() {
		return sumDataLoadOnFirst;
	}

	public void setSumDataLoadOnFirst(boolean sumDataLoadOnFirst) {
		this.sumDataLoadOnFirst = sumDataLoadOnFirst;
	}

	// ------------------------------------------------------------------ listeners

	public void addAfterBindDataListener(AfterBindDataListener l) {
		afterBindDataListeners.add(l);
	}

	public void addBeforeBindDataListener(BeforeBindDataListener l) {
		beforeBindDataListeners.add(l);
	}

	public void addBeforePackageDataListener(BeforePackageDataListener l) {
		beforePackageDataListeners.add(l);
	}

	public void addPackageDataListener(Consumer<PackageDataEvent> l) {
		packageDataListeners.add(l);
	}

	public void addBillListGetEntityTypeListener(BillListGetEntityTypeListener l) {
		billListGetEntityTypeListeners.add(l);
	}

	public void addCreateListColumnsListener(CreateListColumnsListener l) {
		createListColumnsListeners.add(l);
	}

	public List<CreateListColumnsListener> getCreateListColumnsListenerListeners() {
		return createListColumnsListeners;
	}

	public void addCreateListDataProviderListener(CreateListDataProviderListener l) {
		createListDataProviderListeners.add(l);
	}

	public void addSetCellFieldValueListener(SetCellFieldValueListener l) {
		setCellFieldValueListeners.add(l);
	}

	public void addSetCellsDataListener(SetCellsDataListener l) {
		setCellsDataListeners.add(l);
	}

	public void addSetFilterListener(SetFilterListener l) {
		setFilterListeners.add(l);
	}

	public void addListColumnCompareTypesSetListener(ListColumnCompareTypesSetListener l) {
		listColumnCompareTypesSetListeners.add(l);
	}

	public void addMobileListPushDownRefreshistener(AfterMobileListPushDownRefreshListener l) {
		mobileListPushDownRefreshListeners.add(l);
	}

	public void addListRowClickListener(ListRowClickListener l) {
		listRowClickListeners.add(l);
	}

	public void addListRowDoubleClickListener(ListRowClickListener l) {
		listRowDoubleClickListeners.add(l);
	}

	public void addHyperClickListener(Consumer<ListHyperLinkClickEvent> l) {
		hyperClickListeners.add(l);
	}

	public void addListHyperLinkClickListener(Consumer<ListHyperLinkClickEvent> l) {
		listHyperLinkClickListeners.add(l);
	}

	public void addListExpandListener(Consumer<ListExpandEvent> l) {
		listExpandListeners.add(l);
	}

	public void addListRowFilterListeners(Consumer<ListRowFilterEvent> l) {
		listRowFilterListeners.add(l);
	}

	public void addChatListener(Consumer<EventObject> l) {
		chatListeners.add(l);
	}

	public void addClearSelectionListener(Consumer<EventObject> l) {
		clearSelectionListeners.add(l);
	}

	public void addEntryHyperLinkClickListener(Consumer<EventObject> l) {
		entryHyperLinkClickListeners.add(l);
	}

	public void addListFieldsControlListeners(Consumer<EventObject> l) {
		listFieldsControlListeners.add(l);
	}

	public void addListRowDetailShowListeners(Consumer<EventObject> l) {
		listRowDetailShowListeners.add(l);
	}

	public void addListRowSelectAllListeners(Consumer<EventObject> l) {
		listRowSelectAllListeners.add(l);
	}

	public void addListRowSortListeners(Consumer<EventObject> l) {
		listRowSortListeners.add(l);
	}

	public void addPagerClickListener(Consumer<EventObject> l) {
		pagerClickListeners.add(l);
	}

	public void addQueryBillDataCountListener(Consumer<EventObject> l) {
		queryBillDataCountListeners.add(l);
	}

	public void addQueryExceedMaxCountListener(Consumer<EventObject> l) {
		queryExceedMaxCountListeners.add(l);
	}

	public void addQueryRealCountListener(Consumer<EventObject> l) {
		queryRealCountListeners.add(l);
	}

	public void addQuerySumDataListener(Consumer<EventObject> l) {
		querySumDataListeners.add(l);
	}

	public void addScrollListListener(Consumer<EventObject> l) {
		scrollListListeners.add(l);
	}

	public void addSelectPageAllRowsListener(Consumer<EventObject> l) {
		selectPageAllRowsListeners.add(l);
	}

	// ------------------------------------------------------------------ page access

	private IPageCache getPageCache() {
		return getView() == null ? null : getView().getService(IPageCache.class);
	}

	private ListCache getListCache() {
		IPageCache pageCache = getPageCache();
		return pageCache == null ? null : new ListCache(pageCache, getKey());
	}
}
