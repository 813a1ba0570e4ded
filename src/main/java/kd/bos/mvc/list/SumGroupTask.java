/*
 * Background task that computes a list's totals, or group-by totals, for one page control, caches
 * them and pushes them to the page. Its task id must still be the one recorded for the control
 * key: the group-by task when a group-by string is set, otherwise the sum task. checkExpired tests
 * this before the query, after it, after a timeout and after cleanup, so a task replaced by a
 * newer dispatch stops without caching or sending. The query builder, entity type and filters are
 * read from the page's async query context by task id.
 */
package kd.bos.mvc.list;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.list.BillList;
import kd.bos.list.query.impl.SumQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.schedule.executor.AbstractTask;

public class SumGroupTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramInfo) throws KDException {
        String rootPageId = (String) paramInfo.get("rootPageId");
        String pageId = (String) paramInfo.get("pageId");
        String controlKey = (String) paramInfo.get("controlKey");
        String mainOrgIdStr = (String) paramInfo.get("mainOrgId");
        // A blank or missing mainOrgId becomes null. Any other text must parse as a long.
        Long mainOrgId = StringUtils.isNotBlank(mainOrgIdStr) ? Long.parseLong(mainOrgIdStr) : null;
        ListAsyncQueryContext listAsyncQueryContext = new ListAsyncQueryContext(pageId);
        QueryBuilder queryBuilder = listAsyncQueryContext.getQueryBuilder(taskId);
        SummaryResultsCache summaryResultsCache = new SummaryResultsCache(new PageCache(pageId), controlKey,
                queryBuilder.getGroupBySumFields());
        Log logger = LogFactory.getLog(BillList.class);
        if (checkExpired(pageId, controlKey, listAsyncQueryContext, queryBuilder, logger)) {
            return;
        }
        MainEntityType entityType = listAsyncQueryContext.getEntityType(taskId);
        // A null entity type ends the task with only a log entry, so nothing is cached or sent.
        if (entityType == null) {
            logger.info(String.format("SumGroupTaskError:entityType is null,may be page is released,rootPageId:%s,pageId:%s,controlKey:%s",
                    rootPageId, pageId, controlKey));
            return;
        }
        queryBuilder.setEntityType(entityType);
        queryBuilder.setFilters(listAsyncQueryContext.getQFilters(taskId));
        BillListAsyncSumCommander billListAsyncSumCommander = new BillListAsyncSumCommander(rootPageId, pageId, queryBuilder.getGroupBySumFields(),
                (String) paramInfo.get("appId"), entityType);
        try {
            List<SummaryResult> summaryResults = SumQuery.getSummaryResults(queryBuilder);
            if (checkExpired(pageId, controlKey, listAsyncQueryContext, queryBuilder, logger)) {
                return;
            }
            // Grouped caching needs both a group-by string and a non-empty list of group-by sum
            // fields. A group-by string alone still uses the plain summary cache.
            if (StringUtils.isNotBlank(queryBuilder.getGroupBy()) && queryBuilder.getGroupBySumFields() != null && !queryBuilder.getGroupBySumFields().isEmpty()) {
                summaryResultsCache.cacheGroupByAsyncResult(summaryResults);
            } else {
                summaryResultsCache.cacheSummaryResults(summaryResults);
            }
            billListAsyncSumCommander.sendNormal(summaryResults, summaryResultsCache.getPageSyncSummaryResults(), controlKey, mainOrgId);
        } catch (KDException e) {
            // Only a SQL read/write timeout is handled here. Any other KDException propagates and
            // skips the cleanup below.
            if (e.getErrorCode() != BosErrorCode.sQLRWTimeOut) {
                throw e;
            }
            // A timeout of a task that a newer one replaced is neither cached nor sent.
            if (checkExpired(pageId, controlKey, listAsyncQueryContext, queryBuilder, logger)) {
                return;
            }
            billListAsyncSumCommander.sendTimeOut(summaryResultsCache.cacheAsyncTimeoutResult(queryBuilder.getQuerySumFields()), controlKey, mainOrgId);
        }
        // Clearing the task id marks the slot idle, so a later check for this task fails. A slot
        // that a newer task holds by now is left to it.
        listAsyncQueryContext.remove(taskId);
        if (checkExpired(pageId, controlKey, listAsyncQueryContext, queryBuilder, logger)) {
            return;
        }
        // Reached only when the slot still names this task after the removal. It is then reset to
        // the empty string, keyed by the group-by string when one is set.
        if (StringUtils.isNotBlank(queryBuilder.getGroupBy())) {
            listAsyncQueryContext.cacheGroupByTask(controlKey, queryBuilder.getGroupBy(), "");
        } else {
            listAsyncQueryContext.cacheSumTask(controlKey, "");
        }
    }

    /**
     * For example, with group-by "c" and recorded task "t2", task "t1" is expired. A missing
     * record also counts as expired, because equals(null) is false. Each expiry is logged with the
     * task id and the query builder.
     */
    private boolean checkExpired(String pageId, String controlKey, ListAsyncQueryContext listAsyncQueryContext, QueryBuilder queryBuilder, Log logger) {
        if ((StringUtils.isNotBlank(queryBuilder.getGroupBy()) && !taskId.equals(listAsyncQueryContext.getGroupbyTask(controlKey, queryBuilder.getGroupBy())))
                || (StringUtils.isBlank(queryBuilder.getGroupBy()) && !taskId.equals(listAsyncQueryContext.getSumTask(controlKey)))) {
            logger.info(String.format("SumGroupTaskError:task has expired,taskId:%s,queryBuilder:%s,pageId:%s,controlKey:%s",
                    taskId, queryBuilder, pageId, controlKey));
            return true;
        }
        return false;
    }

}
