/*
 * Every query method goes through getRequiredQueryBuilder, which builds a query builder from this
 * provider with QueryBuilderFactory when none was set. Only getData and getQueryResult store a
 * result; getRealCount and getBillDataCount each run a fresh query, getMaxCount goes through
 * getRealCount, and isExceedMaxCount does so only when a limit is set. Without a BillListContext
 * the provider has no row limit, no re-sum and synchronous totals. The field lists start empty and
 * their setters turn null into a new empty list.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.SumQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;

/**
 * 单据列表数据提供者：按列表模型设置的查询构建器（QueryBuilder）查询列表数据、数量和合计
 *
 * ListModel sets the query builder before every call (setQueryBuilder). Rows and counts come from
 * the platform list query (QueryFactory.createQuery); the result of the last page query is kept
 * (getQueryResult). Totals are computed by SumQuery, or, when the list asks for asynchronous sums
 * (BillListContext.isAsyncSum), read from the page's SummaryResultsCache, which starts a
 * background sum job when nothing is cached yet.
 *
 * Plugins may extend this class to supply a custom query; ListDataProviderMask tells which of the
 * query methods such a class overrides.
 */
public class ListDataProvider implements IListDataProvider {

    private static final Log log = LogFactory.getLog(ListDataProvider.class);

    private EntityType entityType;

    private List<ListField> listFields = new ArrayList<>();

    private List<ListField> pkFields = new ArrayList<>();

    private List<ListField> keyFields = new ArrayList<>();

    /**
     * Returned by reference from getQFilters and never replaced, so callers change it in place.
     */
    private List<QFilter> qFilters = new ArrayList<>();

    private String orderByExpr;

    /**
     * Passed to QueryBuilderFactory when this provider has to build its own query builder.
     */
    private boolean customListDataProvider;

    /**
     * Read here only by the export log line in getData.
     */
    private boolean forceSqlQuery;

    /**
     * When true, getData logs entity, start, limit and forceSqlQuery before querying.
     */
    private boolean forExport;

    /**
     * Set by the list model before each call; getRequiredQueryBuilder creates one only while this
     * is null, and that one is kept for later calls.
     */
    private QueryBuilder queryBuilder;

    private List<ListField> visibleSelectFieldList = new ArrayList<>();

    /**
     * Set by getData on every call and by getQueryResult only when still null; setQueryBuilder
     * does not clear it.
     */
    private QueryResult queryResult;

    /**
     * May be null; each reader checks for null, except the asynchronous sum path, which only runs
     * when it is set.
     */
    private BillListContext billListContext;

    public ListDataProvider() {
    }

    /**
     * Sets the entity type directly and the three field lists through their setters, so null lists
     * become empty.
     */
    public ListDataProvider(EntityType entityType, List<ListField> listFields, List<ListField> pkFields,
                            List<ListField> keyFields) {
        this.entityType = entityType;
        setListFields(listFields);
        setPKFields(pkFields);
        setKeyFields(keyFields);
    }

    public void setBillListContext(BillListContext billListContext) {
        this.billListContext = billListContext;
    }

    @Override
    public EntityType getEntityType() {
        return entityType;
    }

    @Override
    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    @Override
    public List<ListField> getListFields() {
        return listFields;
    }

    @Override
    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields == null ? new ArrayList<>() : listFields;
    }

    @Override
    public List<ListField> getPKFields() {
        return pkFields;
    }

    @Override
    public void setPKFields(List<ListField> pkFields) {
        this.pkFields = pkFields == null ? new ArrayList<>() : pkFields;
    }

    @Override
    public List<ListField> getKeyFields() {
        return keyFields;
    }

    @Override
    public void setKeyFields(List<ListField> keyFields) {
        this.keyFields = keyFields == null ? new ArrayList<>() : keyFields;
    }

    /**
     * 数据提供者自身的过滤条件；列表模型直接向其中添加、清除条件
     */
    @Override
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    @Override
    public String getOrderByExpr() {
        return orderByExpr;
    }

    @Override
    public void setOrderByExpr(String orderByExpr) {
        this.orderByExpr = orderByExpr;
    }

    @Override
    public void setCustomListDataProvider(boolean customListDataProvider) {
        this.customListDataProvider = customListDataProvider;
    }

    /**
     * 导出时按SQL查询；查询超时按查询构建器的超时时间（导出时更长）
     */
    @Override
    public void setForceSqlQuery(boolean forceSqlQuery) {
        this.forceSqlQuery = forceSqlQuery;
    }

    public void setForExport(boolean forExport) {
        this.forExport = forExport;
    }

    /**
     * 是否注册动态属性（自定义数据提供者可重写）；为true时自定义数据提供者仍按标准查询构建
     */
    public boolean isRegisterProperty() {
        // Whether a subclass overrides this is recorded by ListDataProviderMask, whose mask
        // ListModel reads.
        return false;
    }

    /**
     * 全选时是否只查询主键（自定义数据提供者可重写）
     */
    public boolean isOnlyPK4SelectedAllRows() {
        return false;
    }

    @Override
    public int getMaxReturnData() {
        // Gives 0 without a context, which getMaxCount and isExceedMaxCount read as no limit.
        return billListContext == null ? 0 : billListContext.getMaxReturnData();
    }

    @Override
    public boolean isNeedResum() {
        return billListContext != null && billListContext.isNeedResum();
    }

    @Override
    public ListUserOption getListUserOption() {
        // Without a context a new option is returned on each call, so changes made to it are not
        // kept.
        return billListContext == null ? new ListUserOption() : billListContext.getListUserOption();
    }

    @Override
    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    @Override
    public List<ListField> getVisibleSelectFieldList() {
        return visibleSelectFieldList;
    }

    @Override
    public void setVisibleSelectFieldList(List<ListField> visibleSelectFieldList) {
        this.visibleSelectFieldList = visibleSelectFieldList == null ? new ArrayList<>() : visibleSelectFieldList;
    }

    /**
     * 查询一页数据，并保留查询结果
     */
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // start and limit only appear in the export log; the query runs with the builder exactly
        // as it is.
        QueryBuilder builder = getRequiredQueryBuilder();
        if (forExport) {
            log.info(String.format("ListDataProvider export query, entity:%s, start:%s, limit:%s, forceSqlQuery:%s",
                    builder.getEntityName(), start, limit, forceSqlQuery));
        }
        // Replaces any earlier result, so getQueryResult afterwards returns this page without
        // querying again.
        queryResult = QueryFactory.createQuery().getData(builder);
        return queryResult.getCollection();
    }

    /**
     * 最近一次数据查询的结果；尚未查询时按当前查询构建器查询
     */
    @Override
    public QueryResult getQueryResult() {
        // Queries only when getData has not run yet; otherwise it returns the stored result even
        // if the query builder has changed since.
        if (queryResult == null) {
            queryResult = QueryFactory.createQuery().getData(getRequiredQueryBuilder());
        }
        return queryResult;
    }

    /**
     * 满足条件的实际数量
     */
    @Override
    public int getRealCount() {
        // Runs a full query each time and reads its count; the result is not stored.
        return QueryFactory.createQuery().getData(getRequiredQueryBuilder()).getDataCount();
    }

    /**
     * 满足条件的数量，不超过最大返回数量（未设置最大返回数量时为实际数量）
     */
    @Override
    public int getMaxCount() {
        int realCount = getRealCount();
        int maxReturnData = getMaxReturnData();
        // Example: real 350 and limit 200 give 200; real 150 and limit 200 give 150; limit 0 gives
        // 350.
        return maxReturnData > 0 ? Math.min(realCount, maxReturnData) : realCount;
    }

    /**
     * 满足条件的数量是否超过最大返回数量
     */
    @Override
    public boolean isExceedMaxCount() {
        int maxReturnData = getMaxReturnData();
        // The && skips the count query when no limit is set; with limit 200, 201 rows give true
        // and 200 give false.
        return maxReturnData > 0 && getRealCount() > maxReturnData;
    }

    /**
     * 单据数量：满足条件的行按单据主键去重后的数量
     */
    @Override
    public int getBillDataCount() {
        // Queries the rows again and counts distinct primary keys, so a bill on several rows
        // counts once: rows with keys 1, 1, 2 give 2.
        DynamicObjectCollection rows = QueryFactory.createQuery().getData(getRequiredQueryBuilder()).getCollection();
        if (rows == null) {
            return 0;
        }
        // A HashSet holds at most one null, so rows without a key add at most 1 to the count.
        Set<Object> pkValues = new HashSet<>();
        for (DynamicObject row : rows) {
            pkValues.add(row.getPkValue());
        }
        return pkValues.size();
    }

    /**
     * 合计：同步时由SumQuery计算（超时时返回超时合计）；异步时读页面缓存中的合计，未缓存时启动后台合计任务，
     * 按币别分组的合计字段单独分组计算
     */
    @Override
    public List<SummaryResult> getSummaryResults() {
        QueryBuilder builder = getRequiredQueryBuilder();
        // No sum fields means no totals and no cache or dispatcher work; an empty list comes back.
        if (builder.getSumFields() == null || builder.getSumFields().isEmpty()) {
            return new ArrayList<>(0);
        }
        if (billListContext != null && billListContext.isAsyncSum()) {
            return getAsyncSummaryResults(builder);
        }
        try {
            return SumQuery.getSummaryResults(builder);
        } catch (KDException e) {
            // Only a read/write timeout is turned into cached results; any other KDException is
            // rethrown.
            if (e.getErrorCode() != BosErrorCode.sQLRWTimeOut) {
                throw e;
            }
            // Records a timeout for the builder's query sum fields in the page cache and returns
            // the cache's results instead of failing the list.
            SummaryResultsCache summaryResultsCache = createSummaryResultsCache();
            summaryResultsCache.cacheSyncTimeoutResult(builder.getQuerySumFields());
            return summaryResultsCache.getCachedSummaryResults();
        }
    }

    private List<SummaryResult> getAsyncSummaryResults(QueryBuilder builder) {
        MainEntityType mainEntityType = getMainEntityType(builder);
        List<String> groupBySumFields = billListContext.getGroupBySumFields();
        List<ListField> sumFields = new ArrayList<>();
        // Fields whose key is in groupBySumFields are left out here: sum fields amount and price
        // with group-by list [amount] leave only price for the ordinary sum context.
        for (ListField sumField : builder.getSumFields()) {
            if (!groupBySumFields.contains(sumField.getKey())) {
                sumFields.add(sumField);
            }
        }
        SummaryResultsCache summaryResultsCache = createSummaryResultsCache();
        SumDispatcherContext sumDispatcherContext = new SumDispatcherContext(sumFields, billListContext.getAppId(),
                billListContext.getRootPageId(), billListContext.getPageId(), mainEntityType,
                billListContext.getMainOrgId());
        sumDispatcherContext.setQueryBuilder(builder);
        // Copied into a new list so the group-by results can be appended without changing the list
        // the cache returned.
        List<SummaryResult> summaryResults = new ArrayList<>(summaryResultsCache.getSummaryResults(sumDispatcherContext));
        // The group-by context gets the group-by field names themselves, not ListField objects,
        // and is built only when some exist.
        if (!groupBySumFields.isEmpty()) {
            GroupByDispatcherContext groupByDispatcherContext = new GroupByDispatcherContext(groupBySumFields,
                    billListContext.getAppId(), billListContext.getRootPageId(), billListContext.getPageId(),
                    mainEntityType, billListContext.getMainOrgId());
            groupByDispatcherContext.setQueryBuilder(builder);
            summaryResults.addAll(summaryResultsCache.getGroupBySummaryResults(groupByDispatcherContext));
        }
        return summaryResults;
    }

    private SummaryResultsCache createSummaryResultsCache() {
        // With no context the cache gets a null page id and no group-by fields; only the
        // synchronous timeout path can reach this without a context.
        String pageId = billListContext == null ? null : billListContext.getPageId();
        List<String> groupBySumFields = billListContext == null ? new ArrayList<>(0)
                : billListContext.getGroupBySumFields();
        return new SummaryResultsCache(new PageCache(pageId), PageRowCacheUtils.getControlKey(), groupBySumFields);
    }

    private MainEntityType getMainEntityType(QueryBuilder builder) {
        // Prefers the builder's entity type, then this provider's, then a metadata lookup by the
        // context's entity id; that last step needs billListContext, which the asynchronous path
        // guarantees.
        if (builder.getEntityType() instanceof MainEntityType) {
            return (MainEntityType) builder.getEntityType();
        }
        if (entityType instanceof MainEntityType) {
            return (MainEntityType) entityType;
        }
        return EntityMetadataCache.getDataEntityType(billListContext.getEntityId());
    }

    private QueryBuilder getRequiredQueryBuilder() {
        if (queryBuilder == null) {
            // Built with start 0 and limit -1 and then kept, so later calls reuse it until the
            // list model sets another builder.
            queryBuilder = QueryBuilderFactory.createQueryBuilder(this, 0, -1, customListDataProvider);
        }
        return queryBuilder;
    }
}
