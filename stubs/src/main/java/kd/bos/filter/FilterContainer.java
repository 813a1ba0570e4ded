// Stand-in for the platform's FilterContainer: plain; only the members this project calls.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.ControlContext;
import kd.bos.list.ListCache;
import kd.bos.orm.query.QFilter;

/**
 * The filter panel of a list or report. Its child FilterColumns name the fields it filters. Binding initialises the
 * columns (context column-init listeners, init listeners), turns their default values into the context's client
 * filter, and tells the after-bind listeners. A search from the client (search(filterValues)) turns the posted
 * values into filters, keeps them, and tells the search and after-search listeners. The posted values:
 * {"fastfilter": [{"FieldName": [f...], "Value": [text]}], "filter": [{"FieldName": [f], "Value": [v...],
 * "Compare": [cp]}]}; quick-filter text matches any of its fields ("like"), other values match with the given
 * compare type ("=" for one value, "in" for several by default).
 */
public class FilterContainer extends Container {

	public static final String FAST_FILTER = "fastfilter";
	public static final String FILTER = "filter";

	private String billFormId;
	private String entityId;
	private MainEntityType entityType;
	private boolean needShareScheme;
	private String filterModelClassName;
	private LocaleString title;
	private ControlContext context;
	private FilterContainerFilterValues cachedFilterValues = new FilterContainerFilterValues();
	private Map<String, Object> searchValueMap = new HashMap<>();
	private String schemeId;
	private List<String> searchFields = new ArrayList<>();
	private CompareTypeConfig compareTypeConfig;
	private PinnedConditionCollection pinnedCondition = new PinnedConditionCollection();
	private String linkQueryDescription;
	private List<Object> linkQueryPkIdCollection = new ArrayList<>();
	private List<Map<String, List<Object>>> andFilter = new ArrayList<>();

	private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
	private final List<SearchClickListener> searchClickListeners = new ArrayList<>();
	private final List<SearchClickListener> afterSearchClickListeners = new ArrayList<>();
	private final List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();
	private final List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
	private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
	private final List<SwitchModeListener> switchModeListeners = new ArrayList<>();
	private final List<SetFilterContainerFlatListener> flatListeners = new ArrayList<>();
	private final List<SetFilterContainerBaseDataSearchClosedListener> baseDataSearchClosedListeners = new ArrayList<>();
	private final List<BaseDataColumnDependFieldSetListener> dependFieldSetListeners = new ArrayList<>();
	private final List<QueryByOrListener> queryByOrListeners = new ArrayList<>();
	private final List<ExpandListener> expandListeners = new ArrayList<>();
	private final List<SchemeValidateListener> schemeValidateListeners = new ArrayList<>();

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/** The entity type filtered: the one set, else the registered type of the entity id (or bill form id). */
	public MainEntityType getEntityType() {
		if (entityType == null) {
			String id = entityId != null && !entityId.isEmpty() ? entityId : billFormId;
			if (id != null && !id.isEmpty()) {
				entityType = EntityMetadataCache.getDataEntityType(id);
			}
		}
		return entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public void setNeedShareScheme(boolean needShareScheme) {
		this.needShareScheme = needShareScheme;
	}

	public void setFilterModelClassName(String filterModelClassName) {
		this.filterModelClassName = filterModelClassName;
	}

	public LocaleString getTitle() {
		return title;
	}

	public void setTitle(LocaleString title) {
		this.title = title;
	}

	public ControlContext getContext() {
		return context;
	}

	public void setContext(ControlContext context) {
		this.context = context;
	}

	public FilterContainerFilterValues getCachedFilterValues() {
		return cachedFilterValues;
	}

	public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
		this.cachedFilterValues = cachedFilterValues == null ? new FilterContainerFilterValues() : cachedFilterValues;
	}

	/** The values last searched. */
	public FilterContainerFilterValues getSelectedValues() {
		return cachedFilterValues;
	}

	public void setSearchValueMap(Map<String, Object> searchValueMap) {
		this.searchValueMap = searchValueMap == null ? new HashMap<>() : searchValueMap;
	}

	public String getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}

	public void setSearchFields(List<String> searchFields) {
		this.searchFields = searchFields == null ? new ArrayList<>() : searchFields;
	}

	public CompareTypeConfig getCompareTypeConfig() {
		return compareTypeConfig;
	}

	public void setPinnedCondition(PinnedConditionCollection pinnedCondition) {
		this.pinnedCondition = pinnedCondition == null ? new PinnedConditionCollection() : pinnedCondition;
	}

	public String getLinkQueryDescription() {
		return linkQueryDescription;
	}

	public void setLinkQueryDescription(String linkQueryDescription) {
		this.linkQueryDescription = linkQueryDescription;
	}

	/** The primary keys of a linked query (empty when the page is not one). */
	public List<Object> getLinkQueryPkIdCollection() {
		return linkQueryPkIdCollection;
	}

	public void putLinkQueryPkIdCollection(List<Object> linkQueryPkIdCollection) {
		this.linkQueryPkIdCollection = linkQueryPkIdCollection == null ? new ArrayList<>() : linkQueryPkIdCollection;
	}

	/** The values of the and-combined filter row. */
	public List<Map<String, List<Object>>> getAndFilter() {
		return andFilter;
	}

	public void setAndFilter(List<Map<String, List<Object>>> andFilter) {
		this.andFilter = andFilter == null ? new ArrayList<>() : andFilter;
	}

	public void addFilterContainerInitListener(FilterContainerInitListener listener) {
		initListeners.add(listener);
	}

	public void addSearchClickListener(SearchClickListener listener) {
		searchClickListeners.add(listener);
	}

	public void addAfterSearchClickListener(SearchClickListener listener) {
		afterSearchClickListeners.add(listener);
	}

	public void addAfterBindDataListener(AfterBindDataListener listener) {
		afterBindDataListeners.add(listener);
	}

	public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
		beforeF7SelectListeners.add(listener);
	}

	public void addSetFilterListeners(SetFilterListener listener) {
		setFilterListeners.add(listener);
	}

	public void addSwitchModeListener(SwitchModeListener listener) {
		switchModeListeners.add(listener);
	}

	public void addSetFilterContainerFlatListener(SetFilterContainerFlatListener listener) {
		flatListeners.add(listener);
	}

	public void addSetFilterContainerBaseDataSearchClosedListener(SetFilterContainerBaseDataSearchClosedListener listener) {
		baseDataSearchClosedListeners.add(listener);
	}

	public void addBaseDataColumnDependFieldSetListener(BaseDataColumnDependFieldSetListener listener) {
		dependFieldSetListeners.add(listener);
	}

	public void addQueryByOrListener(QueryByOrListener listener) {
		queryByOrListeners.add(listener);
	}

	public void addExpandListener(ExpandListener listener) {
		expandListeners.add(listener);
	}

	public void addSchemeValidateListener(SchemeValidateListener listener) {
		schemeValidateListeners.add(listener);
	}

	/** The filter columns among the children (nested containers included). */
	public List<FilterColumn> getFilterColumns() {
		List<FilterColumn> columns = new ArrayList<>();
		collect(getItems(), columns);
		return columns;
	}

	private static void collect(List<Control> items, List<FilterColumn> out) {
		if (items == null) {
			return;
		}
		for (Control item : items) {
			if (item instanceof FilterColumn) {
				out.add((FilterColumn) item);
			} else if (item instanceof Container) {
				collect(((Container) item).getItems(), out);
			}
		}
	}

	/** Initialises the columns, applies their default values as the client filter and tells the listeners. */
	@Override
	public void bindData(BindingContext bindingContext) {
		super.bindData(bindingContext);
		List<FilterColumn> columns = getFilterColumns();
		List<FilterColumn> commonColumns = new ArrayList<>();
		for (FilterColumn column : columns) {
			column.setEntityType(getEntityType());
			if (context != null) {
				for (java.util.function.Consumer<FilterColumn> listener : new ArrayList<>(context.getFilterColumnInitListeners())) {
					listener.accept(column);
				}
			}
			if (column instanceof CommonFilterColumn) {
				commonColumns.add(column);
			}
		}
		FilterContainerInitEvent initEvent = new FilterContainerInitEvent(this, commonColumns);
		for (FilterContainerInitListener listener : new ArrayList<>(initListeners)) {
			listener.filterContainerInit(initEvent);
		}
		SetFilterEvent setFilterEvent = new SetFilterEvent(this);
		for (SetFilterListener listener : new ArrayList<>(setFilterListeners)) {
			listener.setFilter(setFilterEvent);
		}
		List<Map<String, List<Object>>> defaults = new ArrayList<>();
		for (FilterColumn column : columns) {
			List<Object> values = new ArrayList<>(column.getDefaultValues());
			if (values.isEmpty() && column.getDefaultValue() != null && !column.getDefaultValue().isEmpty()) {
				values.add(column.getDefaultValue());
			}
			if (!values.isEmpty() && column.getFieldName() != null) {
				defaults.add(entry(column.getFieldName(), values));
			}
		}
		if (!defaults.isEmpty()) {
			cachedFilterValues = new FilterContainerFilterValues(new ArrayList<>(), defaults);
		}
		if (context != null) {
			context.setClientQueryFilterParameter(new FilterParameter(toFilters(defaults), null));
			context.setControlFiltersMap(toControlFilters(defaults));
		}
		AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
		for (AfterBindDataListener listener : new ArrayList<>(afterBindDataListeners)) {
			listener.afterBindData(afterBindDataEvent);
		}
	}

	/** A search posted by the client: the values become the client filter, then the search listeners are told. */
	@SuppressWarnings("unchecked")
	public void search(Map<String, Object> filterValues) {
		Map<String, Object> values = filterValues == null ? new HashMap<>() : filterValues;
		List<Map<String, List<Object>>> fast = (List<Map<String, List<Object>>>) values.getOrDefault(FAST_FILTER, new ArrayList<>());
		List<Map<String, List<Object>>> other = (List<Map<String, List<Object>>>) values.getOrDefault(FILTER, new ArrayList<>());
		List<QFilter> fastQFilters = toFastFilters(fast);
		FilterParameter filterParameter = new FilterParameter(toFilters(other), null);
		filterParameter.setSelectFields(fieldNames(other));
		cachedFilterValues = new FilterContainerFilterValues(fast, other);
		if (context != null) {
			context.setClientQueryFilterParameter(filterParameter);
			FilterParameter fastParameter = new FilterParameter(new ArrayList<>(fastQFilters), null);
			fastParameter.setSelectFields(fieldNames(fast));
			context.setFastQueryFilterParameter(fastParameter);
			context.setControlFiltersMap(toControlFilters(other));
			if (context.getFilterControlContext() != null) {
				context.getFilterControlContext().setTriggerSearch(true);
			}
		}
		SearchClickEvent evt = new SearchClickEvent(this, values, filterParameter, fastQFilters);
		for (SearchClickListener listener : new ArrayList<>(searchClickListeners)) {
			listener.click(evt);
		}
		for (SearchClickListener listener : new ArrayList<>(afterSearchClickListeners)) {
			listener.click(evt);
		}
	}

	/** Clears the quick-filter values. */
	public void clearFast() {
		cachedFilterValues.getFastFilterValues().clear();
		if (context != null) {
			context.setFastQueryFilterParameter(new FilterParameter());
		}
	}

	/** Asks the client to redraw the container. */
	public void refresh() {
		IClientViewProxy proxy = getView() == null ? null : (IClientViewProxy) getView().getService(IClientViewProxy.class);
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "refresh", new Object[0]);
		}
	}

	/** A column's F7 is about to open (client request): the before-F7 listeners may add filters or cancel. */
	public BeforeFilterF7SelectEvent beforeF7Select(String fieldName) {
		BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(this, fieldName);
		for (BeforeFilterF7SelectListener listener : new ArrayList<>(beforeF7SelectListeners)) {
			listener.beforeF7Select(evt);
		}
		return evt;
	}

	/** The client switched to the given filter mode: it becomes the list's filter mode, then the listeners are told. */
	public void switchMode(int filterMode) {
		if (getView() != null && context != null) {
			new ListCache(getView().getPageCache(), context.getBillListId()).setFilterMode(filterMode);
		}
		switchMode();
	}

	/** The client switched mode. */
	public void switchMode() {
		SwitchModeEvent evt = new SwitchModeEvent(this);
		for (SwitchModeListener listener : new ArrayList<>(switchModeListeners)) {
			listener.switchMode(evt);
		}
	}

	/** The client lays the columns out flat. */
	public void setFlat() {
		SetFilterContainerFlatEvent evt = new SetFilterContainerFlatEvent(this);
		for (SetFilterContainerFlatListener listener : new ArrayList<>(flatListeners)) {
			listener.setFlat(evt);
		}
	}

	/** The client closed a basedata search. */
	public void baseDataSearchClosed() {
		SetFilterContainerBaseDataSearchClosedEvent evt = new SetFilterContainerBaseDataSearchClosedEvent(this);
		for (SetFilterContainerBaseDataSearchClosedListener listener : new ArrayList<>(baseDataSearchClosedListeners)) {
			listener.baseDataSearchClosed(evt);
		}
	}

	/** The client closed the or-combined query. */
	public void closeQueryByOr() {
		CloseQueryByOrEvent evt = new CloseQueryByOrEvent(this);
		for (QueryByOrListener listener : new ArrayList<>(queryByOrListeners)) {
			listener.closeQueryByOr(evt);
		}
	}

	/** The client expanded or collapsed the container. */
	public void expand() {
		ExpandEvent evt = new ExpandEvent(this);
		for (ExpandListener listener : new ArrayList<>(expandListeners)) {
			listener.expand(evt);
		}
	}

	private static Map<String, List<Object>> entry(String fieldName, List<Object> values) {
		Map<String, List<Object>> entry = new LinkedHashMap<>();
		List<Object> names = new ArrayList<>();
		names.add(fieldName);
		entry.put("FieldName", names);
		entry.put("Value", values);
		return entry;
	}

	/** The fields the entries filter on (each once), the filter's select fields. */
	private static List<String> fieldNames(List<Map<String, List<Object>>> entries) {
		List<String> names = new ArrayList<>();
		for (Map<String, List<Object>> entry : entries) {
			for (Object name : list(entry, "FieldName")) {
				if (!names.contains(String.valueOf(name))) {
					names.add(String.valueOf(name));
				}
			}
		}
		return names;
	}

	private static List<Object> list(Map<String, List<Object>> entry, String key) {
		List<Object> values = entry.get(key);
		return values == null ? new ArrayList<>() : values;
	}

	/** One filter per field entry: the compare type given, else "=" for one value and "in" for several. */
	private static List<QFilter> toFilters(List<Map<String, List<Object>>> entries) {
		List<QFilter> filters = new ArrayList<>();
		for (Map<String, List<Object>> entry : entries) {
			List<Object> names = list(entry, "FieldName");
			List<Object> values = list(entry, "Value");
			List<Object> compares = list(entry, "Compare");
			if (names.isEmpty() || values.isEmpty()) {
				continue;
			}
			String compare = compares.isEmpty() ? (values.size() > 1 ? "in" : "=") : String.valueOf(compares.get(0));
			Object value = "in".equalsIgnoreCase(compare) ? new ArrayList<>(values) : values.get(0);
			filters.add(new QFilter(String.valueOf(names.get(0)), compare, value));
		}
		return filters;
	}

	/** One filter per quick-filter text: any of its fields contains the text. */
	private static List<QFilter> toFastFilters(List<Map<String, List<Object>>> entries) {
		List<QFilter> filters = new ArrayList<>();
		for (Map<String, List<Object>> entry : entries) {
			for (Object text : list(entry, "Value")) {
				QFilter filter = null;
				for (Object name : list(entry, "FieldName")) {
					QFilter one = new QFilter(String.valueOf(name), "like", "%" + text + "%");
					filter = filter == null ? one : filter.or(one);
				}
				if (filter != null) {
					filters.add(filter);
				}
			}
		}
		return filters;
	}

	private static Map<String, ControlFilter> toControlFilters(List<Map<String, List<Object>>> entries) {
		Map<String, ControlFilter> map = new HashMap<>();
		for (Map<String, List<Object>> entry : entries) {
			List<Object> names = list(entry, "FieldName");
			if (!names.isEmpty()) {
				String name = String.valueOf(names.get(0));
				map.put(name, new ControlFilter(name, new ArrayList<>(list(entry, "Value"))));
			}
		}
		return map;
	}
}
