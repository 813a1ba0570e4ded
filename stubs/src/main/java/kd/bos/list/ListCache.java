// Stand-in for the platform's ListCache: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;

/**
 * A list's state kept in its page's cache, so every request of the page sees it: form and entity ids,
 * the filters of the tree, the mobile search and the permission filters set on the list, the
 * selected organisations and a few user choices. Keys are prefixed with the list control's key.
 */
public class ListCache {
	private final IPageCache pageCache;
	private final String listKey;

	public ListCache(IPageCache pageCache) {
		this(pageCache, "billlistap");
	}

	public ListCache(IPageCache pageCache, String listKey) {
		this.pageCache = pageCache;
		this.listKey = listKey;
	}

	private String key(String name) {
		return listKey + "_" + name;
	}

	private String get(String name) {
		return pageCache == null ? null : pageCache.get(key(name));
	}

	private void put(String name, String value) {
		if (pageCache != null) {
			pageCache.put(key(name), value);
		}
	}

	private boolean exists(String name) {
		return get(name) != null;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---- filters as JSON: {"filters":[serialized QFilter...],"orderBy":...,"selectFields":[...]}

	private void putFilterParameter(String name, FilterParameter parameter) {
		if (parameter == null) {
			put(name, null);
			return;
		}
		JSONObject json = new JSONObject();
		List<String> filters = new ArrayList<>();
		if (parameter.getQFilters() != null) {
			for (QFilter filter : parameter.getQFilters()) {
				if (filter != null) {
					filters.add(filter.toSerializedString());
				}
			}
		}
		json.put("filters", filters);
		json.put("orderBy", parameter.getOrderBy());
		json.put("selectFields", parameter.getSelectFields());
		put(name, json.toJSONString());
	}

	/** The stored filter parameter; an empty one when none is stored. */
	private FilterParameter getFilterParameter(String name) {
		String text = get(name);
		if (isBlank(text)) {
			return new FilterParameter();
		}
		JSONObject json = JSON.parseObject(text);
		List<QFilter> filters = new ArrayList<>();
		List<String> serialized = json.getJSONArray("filters") == null ? new ArrayList<>()
				: json.getJSONArray("filters").toJavaList(String.class);
		for (String s : serialized) {
			filters.add(QFilter.fromSerializedString(s));
		}
		FilterParameter parameter = new FilterParameter(filters, json.getString("orderBy"));
		if (json.getJSONArray("selectFields") != null) {
			parameter.setSelectFields(json.getJSONArray("selectFields").toJavaList(String.class));
		}
		return parameter;
	}

	private void putQFilters(String name, List<QFilter> filters) {
		if (filters == null) {
			put(name, null);
			return;
		}
		List<String> serialized = new ArrayList<>();
		for (QFilter filter : filters) {
			if (filter != null) {
				serialized.add(filter.toSerializedString());
			}
		}
		put(name, JSON.toJSONString(serialized));
	}

	private List<QFilter> getQFilters(String name) {
		List<QFilter> filters = new ArrayList<>();
		String text = get(name);
		if (!isBlank(text)) {
			for (String s : JSON.parseArray(text, String.class)) {
				filters.add(QFilter.fromSerializedString(s));
			}
		}
		return filters;
	}

	private void putStrings(String name, java.util.Collection<String> values) {
		put(name, values == null ? null : JSON.toJSONString(values));
	}

	private List<String> getStrings(String name) {
		String text = get(name);
		return isBlank(text) ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(text, String.class));
	}

	public void savePageCache() {
		if (pageCache != null) {
			pageCache.saveChanges();
		}
	}

	// ---- ids

	public String getBillFormId() {
		return get("billFormId");
	}

	public void setBillFormId(String billFormId) {
		put("billFormId", billFormId);
	}

	public void setBillEntityId(String billEntityId) {
		put("billEntityId", billEntityId);
	}

	public String getSchemeId() {
		return get("schemeId");
	}

	public void setSchemeId(String schemeId) {
		put("schemeId", schemeId);
	}

	public String getRouteKey() {
		return get("routeKey");
	}

	public void setRouteKey(String routeKey) {
		put("routeKey", routeKey);
	}

	public String getArchiveKey() {
		return get("archiveKey");
	}

	public void setArchiveKey(String archiveKey) {
		put("archiveKey", archiveKey);
	}

	// ---- user choices

	public Optional<Integer> getFilterMode() {
		String text = get("filterMode");
		return isBlank(text) ? Optional.empty() : Optional.of(Integer.valueOf(text));
	}

	public void setFilterMode(Integer filterMode) {
		put("filterMode", filterMode == null ? null : String.valueOf(filterMode));
	}

	/** The confirm text of a delete; null when none was set. */
	public String getDeleteConfirmMsg() {
		return get("deleteConfirmMsg");
	}

	public void setDeleteConfirmMsg(String deleteConfirmMsg) {
		put("deleteConfirmMsg", deleteConfirmMsg);
	}

	public boolean getIsQingViewAdded() {
		return Boolean.parseBoolean(get("isQingViewAdded"));
	}

	public void setIsQingViewAdded(boolean isQingViewAdded) {
		put("isQingViewAdded", String.valueOf(isQingViewAdded));
	}

	/** Whether the mobile list is in card-select mode. */
	public boolean getCardSelectStatus() {
		return Boolean.parseBoolean(get("cardSelectStatus"));
	}

	/** Whether the filter container holds a flex-field filter. */
	public boolean hasFlexFiler() {
		return Boolean.parseBoolean(get("hasFlexFilter"));
	}

	public List<Long> getSelectedMainOrgIds() {
		String text = get("selectedMainOrgIds");
		return isBlank(text) ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(text, Long.class));
	}

	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		put("selectedMainOrgIds", selectedMainOrgIds == null ? null : JSON.toJSONString(selectedMainOrgIds));
	}

	/** Header fields of the filter the user may not read (never null). */
	public Set<String> getHeaderCannotReadSelectFields() {
		return new HashSet<>(getStrings("headerCannotReadSelectFields"));
	}

	public void setFilterControlCannotReadSelectFields(Set<String> fields) {
		putStrings("filterControlCannotReadSelectFields", fields);
	}

	public List<String> getMultiSortFields() {
		return getStrings("multiSortFields");
	}

	public void putMultiSortFields(List<String> multiSortFields) {
		putStrings("multiSortFields", multiSortFields);
	}

	public void putFieldSortConfig(List<FieldSort> fieldSorts) {
		put("fieldSortConfig", fieldSorts == null ? null : JSON.toJSONString(fieldSorts));
	}

	// ---- filter parameters (never null when read)

	/** The whole filter the list last queried with. */
	public FilterParameter getListViewFilterParameter() {
		return getFilterParameter("listViewFilterParameter");
	}

	public void setListViewFilterParameter(FilterParameter parameter) {
		putFilterParameter("listViewFilterParameter", parameter);
	}

	public FilterParameter getTreeListFilterParameter() {
		return getFilterParameter("treeListFilterParameter");
	}

	public void setTreeListFilterParameter(FilterParameter parameter) {
		putFilterParameter("treeListFilterParameter", parameter);
	}

	public FilterParameter getTreeRootListFilterParameter() {
		return getFilterParameter("treeRootListFilterParameter");
	}

	public void setTreeRootListFilterParameter(FilterParameter parameter) {
		putFilterParameter("treeRootListFilterParameter", parameter);
	}

	public FilterParameter getMobileSearchFilterParameter() {
		return getFilterParameter("mobileSearchFilterParameter");
	}

	public void setMobileSearchFilterParameter(FilterParameter parameter) {
		putFilterParameter("mobileSearchFilterParameter", parameter);
	}

	public FilterParameter getMobSchemeQueryFilterParameter() {
		return getFilterParameter("mobSchemeQueryFilterParameter");
	}

	public void setMobSchemeQueryFilterParameter(FilterParameter parameter) {
		putFilterParameter("mobSchemeQueryFilterParameter", parameter);
	}

	public FilterParameter getMobFilterSortFilterParameter() {
		return getFilterParameter("mobFilterSortFilterParameter");
	}

	public void setMobFilterSortFilterParameter(FilterParameter parameter) {
		putFilterParameter("mobFilterSortFilterParameter", parameter);
	}

	// ---- the permission filters set on the list

	/** The main-organisation filter; null when none (or none set). */
	public QFilter getMainOrgQFilter() {
		List<QFilter> filters = getQFilters("mainOrgQFilter");
		return filters.isEmpty() ? null : filters.get(0);
	}

	/** Stores the filter; a null filter is stored as "set, no filter". */
	public void setMainOrgQFilter(QFilter filter) {
		List<QFilter> filters = new ArrayList<>();
		if (filter != null) {
			filters.add(filter);
		}
		putQFilters("mainOrgQFilter", filters);
	}

	public boolean isExsitMainOrgQFilter() {
		return exists("mainOrgQFilter");
	}

	public QFilter getSpecialDataPermQFilter() {
		List<QFilter> filters = getQFilters("specialDataPermQFilter");
		return filters.isEmpty() ? null : filters.get(0);
	}

	public void setSpecialDataPermQFilter(QFilter filter) {
		List<QFilter> filters = new ArrayList<>();
		if (filter != null) {
			filters.add(filter);
		}
		putQFilters("specialDataPermQFilter", filters);
	}

	public boolean isExsitSpecialDataPermQFilter() {
		return exists("specialDataPermQFilter");
	}

	public List<QFilter> getDataPermQFilters() {
		return getQFilters("dataPermQFilters");
	}

	public void setDataPermQFilters(List<QFilter> filters) {
		putQFilters("dataPermQFilters", filters == null ? new ArrayList<>() : filters);
	}

	public boolean isExsitDataPermQFilters() {
		return exists("dataPermQFilters");
	}

	public FieldControlRules getFieldControlRules() {
		String text = get("fieldControlRules");
		return isBlank(text) ? null : SerializationUtils.fromJsonString(text, FieldControlRules.class);
	}

	public void setFieldControlRules(FieldControlRules rules) {
		put("fieldControlRules", rules == null ? "" : SerializationUtils.toJsonString(rules));
	}

	public boolean isExsitFieldControlRules() {
		return exists("fieldControlRules");
	}
}
