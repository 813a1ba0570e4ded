// Stand-in for the platform's ControlContext: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;

/**
 * The state a list page shares between its controls (list, filter container, F7 selected list,
 * mobile search): control keys, form and entity ids, the filters each control contributes and the
 * organisation selection. Control keys default to the standard keys of a list layout.
 */
public class ControlContext {
	private String billListId = "billlistap";
	private String f7SeletedControlId = "f7selectedlistap";
	private String mobileSearchId = "mobilesearchap";
	private String exitButtonId = "btnexit";
	private String billFormId;
	private String billListEntityId;
	private String archiveKey;
	private boolean lookup;
	private boolean isolationOrg;
	private String entryEntity;
	private List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
	private Set<String> blackFields = new HashSet<>();
	private boolean singleOrgMode;
	private FilterParameter clientQueryFilterParameter = new FilterParameter();
	private FilterParameter fastQueryFilterParameter = new FilterParameter();
	private FilterParameter schemeQueryFilterParameter;
	private Map<String, ControlFilter> controlFiltersMap = new HashMap<>();
	private Map<String, String> selectFieldsCaptionMap = new HashMap<>();
	private List<Long> selectedMainOrgIds = new ArrayList<>();
	private boolean containBillStatus;
	private boolean containMainOrg;
	private boolean containUsedStatus;
	private boolean mainOrgNoLimit;
	private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();
	private FilterControlContext filterControlContext;
	private final List<Consumer<FilterColumn>> filterColumnInitListeners = new ArrayList<>();

	public ControlContext() {
		this(new FilterControlContext());
	}

	public ControlContext(FilterControlContext filterControlContext) {
		this.filterControlContext = filterControlContext;
	}

	public String getBillListId() {
		return billListId;
	}

	public void setBillListId(String billListId) {
		this.billListId = billListId;
	}

	public String getF7SeletedControlId() {
		return f7SeletedControlId;
	}

	public String getMobileSearchId() {
		return mobileSearchId;
	}

	public String getExitButtonId() {
		return exitButtonId;
	}

	public void setExitButtonId(String exitButtonId) {
		this.exitButtonId = exitButtonId;
	}

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public void setBillListEntityId(String billListEntityId) {
		this.billListEntityId = billListEntityId;
	}

	public String getArchiveKey() {
		return archiveKey;
	}

	public void setArchiveKey(String archiveKey) {
		this.archiveKey = archiveKey;
	}

	public boolean isLookup() {
		return lookup;
	}

	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}

	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	/** The entry entity the list shows rows of; null for bill rows. */
	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	public List<EntryEntityDto> getEntryEntityDtos() {
		return entryEntityDtos;
	}

	public void setEntryEntityDtos(List<EntryEntityDto> entryEntityDtos) {
		this.entryEntityDtos = entryEntityDtos == null ? new ArrayList<>() : entryEntityDtos;
	}

	/** Fields hidden from the list for everyone. */
	public Set<String> getBlackFields() {
		return blackFields;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}

	/** The filter the user set in the filter container (never null). */
	public FilterParameter getClientQueryFilterParameter() {
		return clientQueryFilterParameter;
	}

	public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
		this.clientQueryFilterParameter = clientQueryFilterParameter == null ? new FilterParameter()
				: clientQueryFilterParameter;
	}

	/** The fast-search filter (never null). */
	public FilterParameter getFastQueryFilterParameter() {
		return fastQueryFilterParameter;
	}

	public void setFastQueryFilterParameter(FilterParameter fastQueryFilterParameter) {
		this.fastQueryFilterParameter = fastQueryFilterParameter == null ? new FilterParameter()
				: fastQueryFilterParameter;
	}

	/** The filter of the chosen filter scheme; null when none. */
	public FilterParameter getSchemeQueryFilterParameter() {
		return schemeQueryFilterParameter;
	}

	/** The filter container's conditions by field ("org.id" ...). */
	public Map<String, ControlFilter> getControlFiltersMap() {
		return controlFiltersMap;
	}

	public void setControlFiltersMap(Map<String, ControlFilter> controlFiltersMap) {
		this.controlFiltersMap = controlFiltersMap;
	}

	/** Captions of the fields used in the filter, by field name. */
	public Map<String, String> getSelectFieldsCaptionMap() {
		return selectFieldsCaptionMap;
	}

	public List<Long> getSelectedMainOrgIds() {
		return selectedMainOrgIds;
	}

	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		this.selectedMainOrgIds = selectedMainOrgIds == null ? new ArrayList<>() : selectedMainOrgIds;
	}

	/** The filter already holds a bill-status condition. */
	public boolean isContainBillStatus() {
		return containBillStatus;
	}

	/** The filter already holds a main-organisation condition. */
	public boolean isContainMainOrg() {
		return containMainOrg;
	}

	/** The filter already holds a usage-status condition. */
	public boolean isContainUsedStatus() {
		return containUsedStatus;
	}

	/** The main-organisation condition allows every organisation. */
	public boolean isMainOrgNoLimit() {
		return mainOrgNoLimit;
	}

	public Map<String, List<CompareType>> getFieldCompareTypeMap() {
		return fieldCompareTypeMap;
	}

	public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		this.fieldCompareTypeMap = fieldCompareTypeMap;
	}

	public FilterControlContext getFilterControlContext() {
		return filterControlContext;
	}

	/** Listeners called for each filter column the filter container initialises. */
	public void addFilterColumnInitListener(Consumer<FilterColumn> listener) {
		filterColumnInitListeners.add(listener);
	}

	public List<Consumer<FilterColumn>> getFilterColumnInitListeners() {
		return filterColumnInitListeners;
	}
}
