/*
 * Carries the page, app, entity and main-organization values of one asynchronous sum request,
 * fixed at construction, plus the list's query, which is set afterwards. ListDataProvider builds
 * SumDispatcherContext and GroupByDispatcherContext objects from these same five values taken from
 * BillListContext and sets the query builder on each before passing them to SummaryResultsCache.
 */
package kd.bos.mvc.list;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.QueryBuilder;

/**
 * 列表异步合计调度器上下文：列表页面、应用、实体和主组织，以及列表当前的查询
 */
class ListDispatcherContext {

    private final String appId;

    private final String rootPageId;

    private final String pageId;

    private final MainEntityType entityType;

    private final Long mainOrgId;

    /**
     * The list's current query; the jobs sum over its entity, fields and filters. May be null.
     */
    private QueryBuilder queryBuilder;

    /**
     * Only the query is left unset here; callers set it afterwards with setQueryBuilder.
     */
    ListDispatcherContext(String appId, String rootPageId, String pageId, MainEntityType entityType, Long mainOrgId) {
        this.appId = appId;
        this.rootPageId = rootPageId;
        this.pageId = pageId;
        this.entityType = entityType;
        this.mainOrgId = mainOrgId;
    }

    String getAppId() {
        return appId;
    }

    String getRootPageId() {
        return rootPageId;
    }

    String getPageId() {
        return pageId;
    }

    MainEntityType getEntityType() {
        return entityType;
    }

    Long getMainOrgId() {
        return mainOrgId;
    }

    QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }
}
