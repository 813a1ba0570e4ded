/*
 * Holds a page's asynchronous list-query state in one distributed cache shared by all instances:
 * the serialized query builder, entity type and filters, plus the task ids of sum and group-by
 * jobs. Keys for the builder, entity type and filters are built from the request's account id and
 * a caller key. Task keys are built from the page id instead. The builder and entity type are also
 * kept in instance fields, so their getters read the cache only while the field is null. remove
 * clears the three account-scoped entries and leaves task ids in place.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;

/**
 * 异步查询的上下文（跟随表单）
 */
class ListAsyncQueryContext {
    private String pageId;
    /**
     * Static: every instance and page writes to the same named cache region, and entries are kept
     * apart only by their keys.
     */
    private static DistributeSessionlessCache pageCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("ListAsyncQueryContext", new DistributeCacheHAPolicy(true, true));
    private QueryBuilder queryBuilder;
    private MainEntityType mainEntityType;

    ListAsyncQueryContext(String pageId) {
        this.pageId = pageId;
    }

    private String getQueryBuilderKey(String key) {
        return String.format("%s.%s.%s", RequestContext.get().getAccountId(), key, "laq_qb");
    }

    void cacheQueryBuilder(String key, QueryBuilder queryBuilder) {
        String qbStr = SerializationUtils.serializeToBase64(queryBuilder);
        pageCache.put(getQueryBuilderKey(key), qbStr);
        this.queryBuilder = queryBuilder;
    }

    /**
     * Once a builder is held, it is returned for any key without reading the cache. A missing or
     * blank cache entry leaves the result null.
     */
    QueryBuilder getQueryBuilder(String key) {
        if (queryBuilder != null) {
            return queryBuilder;
        }
        String qbStr = pageCache.get(getQueryBuilderKey(key));
        if (StringUtils.isNotBlank(qbStr)) {
            queryBuilder = (QueryBuilder) SerializationUtils.deSerializeFromBase64(qbStr);
        }
        return queryBuilder;
    }

    private String getEntityTypeKey(String key) {
        return String.format("%s.%s.%s", RequestContext.get().getAccountId(), key, "laq_ey");
    }

    void cacheEntityType(String key, MainEntityType mainEntityType) {
        String entityTypeStr = SerializationUtils.serializeToBase64(mainEntityType);
        pageCache.put(getEntityTypeKey(key), entityTypeStr);
        this.mainEntityType = mainEntityType;
    }

    /**
     * Works the same way as getQueryBuilder: it returns null when neither the field nor the cache
     * holds a value.
     */
    MainEntityType getEntityType(String key) {
        if (mainEntityType != null) {
            return mainEntityType;
        }
        String entityTypeStr = pageCache.get(getEntityTypeKey(key));
        if (StringUtils.isNotBlank(entityTypeStr)) {
            mainEntityType = (MainEntityType) SerializationUtils.deSerializeFromBase64(entityTypeStr);
        }
        return mainEntityType;
    }

    private String getQFiltersKey(String key) {
        return String.format("%s.%s.%s", RequestContext.get().getAccountId(), key, "lsq_qf");
    }

    /**
     * Each filter is stored as its serialized string inside a JSON list. A null array throws on
     * the length read, and an empty array stores an empty list.
     */
    void cacheQFilters(String key, QFilter[] qFilters) {
        List<String> qfiltersStrList = new ArrayList<>(qFilters.length);
        for (QFilter filter : qFilters) {
            qfiltersStrList.add(filter.toSerializedString());
        }
        pageCache.put(getQFiltersKey(key), SerializationUtils.toJsonString(qfiltersStrList));
    }

    /**
     * Not held in a field: filters are rebuilt on every call. Blank entries are skipped, and an
     * empty array is returned when nothing is cached.
     */
    QFilter[] getQFilters(String key) {
        String qfiltersStr = pageCache.get(getQFiltersKey(key));
        if (StringUtils.isNotBlank(qfiltersStr)) {
            List<String> qfiltersStrList = SerializationUtils.fromJsonStringToList(qfiltersStr, String.class);
            List<QFilter> qFilters = new ArrayList<>(qfiltersStrList.size());
            for (String qfilters : qfiltersStrList) {
                if (StringUtils.isNotBlank(qfilters)) {
                    qFilters.add(QFilter.fromSerializedString(qfilters));
                }
            }
            return qFilters.toArray(new QFilter[]{});
        }
        return new QFilter[]{};
    }

    private String getSumTaskKey(String preKey) {
        return pageId + "_" + preKey + "_sumtask";
    }

    void cacheSumTask(String preKey, String taskId) {
        pageCache.put(getSumTaskKey(preKey), taskId);
    }

    String getSumTask(String preKey) {
        return pageCache.get(getSumTaskKey(preKey));
    }

    /**
     * Example: page p1, preKey grid and key billno give p1_grid_groupbytask_billno.
     */
    private String getGroupbyTaskKey(String preKey, String key) {
        return pageId + "_" + preKey + "_groupbytask_" + key;
    }

    void cacheGroupByTask(String preKey, String key, String taskId) {
        pageCache.put(getGroupbyTaskKey(preKey, key), taskId);
    }

    String getGroupbyTask(String preKey, String key) {
        return pageCache.get(getGroupbyTaskKey(preKey, key));
    }

    void remove(String key) {
        pageCache.remove(getEntityTypeKey(key));
        pageCache.remove(getQFiltersKey(key));
        pageCache.remove(getQueryBuilderKey(key));
    }
}
