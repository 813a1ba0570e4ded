/*
 * Holds the query settings of one bill list as plain mutable fields, with no checks that they
 * agree with each other; fields without an initializer start as null, false or 0 and keep whatever
 * is set. ListDataProvider keeps a reference to one instance through setBillListContext and reads
 * from it the row limit, the re-sum flag, the user option and, for asynchronous totals, asyncSum,
 * groupBySumFields, the app and page ids, entityId and mainOrgId.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.permission.api.FieldControlRules;

/**
 * 单据列表查询上下文：列表模型、数据提供者和查询构建器共用的查询状态
 *
 * A plain state holder. The lists start empty and the user option is a new ListUserOption, so a
 * context created by QueryBuilderFactory's static overloads can be read without checks.
 */
public class BillListContext {

    private String appId;

    private String rootPageId;

    /**
     * Keys the PageCache that holds cached totals, and goes with appId and rootPageId into both
     * sum dispatcher contexts built by ListDataProvider.
     */
    private String pageId;

    /**
     * ListDataProvider uses this only as a last resort: when neither the query builder's entity
     * type nor its own is a MainEntityType, it looks the main entity up in EntityMetadataCache by
     * this id.
     */
    private String entityId;

    private EntityType entityType;

    private List<ListField> listFields = new ArrayList<>();

    private FilterParameter filterParameter;

    private List<String> selectFields = new ArrayList<>();

    private List<String> selectFieldsWithNotCompare = new ArrayList<>();

    /**
     * ListDataProvider.getListUserOption hands out this object itself, so changes made through
     * that getter land here.
     */
    private ListUserOption listUserOption = new ListUserOption();

    private FieldControlRules fieldControlRules;

    private String routeKey;

    private String achiveKey;

    private boolean lookup;

    private boolean selectedAllRows;

    private boolean defaultOrder;

    private boolean defaultOrderByForce;

    /**
     * Returned as is by ListDataProvider.isNeedResum.
     */
    private boolean needResum;

    private boolean needKeyFields;

    /**
     * A value of 0 or below means no limit: with 0, ListDataProvider.getMaxCount returns the real
     * count and isExceedMaxCount is false; with 100 and 250 matching rows they give 100 and true.
     */
    private int maxReturnData;

    private int timeOutSecends;

    /**
     * 异步计算合计
     */
    private boolean asyncSum;

    /**
     * 按币别分组合计的字段
     */
    private List<String> groupBySumFields = new ArrayList<>();

    /**
     * Passed into both dispatcher contexts with the page and app ids; may stay null.
     */
    private Long mainOrgId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        // Null becomes a new empty list, so getListFields never returns null; the other list
        // setters and setListUserOption replace null the same way.
        this.listFields = listFields == null ? new ArrayList<>() : listFields;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields == null ? new ArrayList<>() : selectFields;
    }

    public List<String> getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    public void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare == null ? new ArrayList<>()
                : selectFieldsWithNotCompare;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption == null ? new ListUserOption() : listUserOption;
    }

    public FieldControlRules getFieldControlRules() {
        return fieldControlRules;
    }

    public void setFieldControlRules(FieldControlRules fieldControlRules) {
        this.fieldControlRules = fieldControlRules;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getAchiveKey() {
        return achiveKey;
    }

    public void setAchiveKey(String achiveKey) {
        this.achiveKey = achiveKey;
    }

    public boolean isLookup() {
        return lookup;
    }

    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    public boolean isSelectedAllRows() {
        return selectedAllRows;
    }

    public void setSelectedAllRows(boolean selectedAllRows) {
        this.selectedAllRows = selectedAllRows;
    }

    public boolean isDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public boolean isDefaultOrderByForce() {
        return defaultOrderByForce;
    }

    public void setDefaultOrderByForce(boolean defaultOrderByForce) {
        this.defaultOrderByForce = defaultOrderByForce;
    }

    public boolean isNeedResum() {
        return needResum;
    }

    public void setNeedResum(boolean needResum) {
        this.needResum = needResum;
    }

    public boolean isNeedKeyFields() {
        return needKeyFields;
    }

    public void setNeedKeyFields(boolean needKeyFields) {
        this.needKeyFields = needKeyFields;
    }

    public int getMaxReturnData() {
        return maxReturnData;
    }

    public void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }

    public int getTimeOutSecends() {
        return timeOutSecends;
    }

    public void setTimeOutSecends(int timeOutSecends) {
        this.timeOutSecends = timeOutSecends;
    }

    /**
     * When true, ListDataProvider.getSummaryResults takes totals from the page's
     * SummaryResultsCache instead of computing them with SumQuery.
     */
    public boolean isAsyncSum() {
        return asyncSum;
    }

    public void setAsyncSum(boolean asyncSum) {
        this.asyncSum = asyncSum;
    }

    /**
     * Matched against ListField keys: in asynchronous mode ListDataProvider leaves these fields
     * out of the ordinary sum context and asks for them through a separate group-by context.
     */
    public List<String> getGroupBySumFields() {
        return groupBySumFields;
    }

    public void setGroupBySumFields(List<String> groupBySumFields) {
        // An empty list, including one made from null, means ListDataProvider builds no group-by
        // context at all.
        this.groupBySumFields = groupBySumFields == null ? new ArrayList<>() : groupBySumFields;
    }

    public Long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(Long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }
}
