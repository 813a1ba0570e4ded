package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;

/**
 * 列表异步合计调度器：把合计查询交给后台任务（SumGroupTask）执行
 *
 * createJob builds the job's sum query from the list's current query, caches it with the entity
 * type and the filters under a new task id in the page's ListAsyncQueryContext (where the task
 * reads them back by its own id), and prepares the job; dispatchJob then starts the prepared jobs.
 * The caller records the task id as the control's current task between the two, so the task can
 * tell whether it is still the latest request.
 */
abstract class AbstractDispatcher {

    private static final Log log = LogFactory.getLog(AbstractDispatcher.class);

    private final ListDispatcherContext listDispatcherContext;

    private ListAsyncQueryContext listAsyncQueryContext;

    /**
     * Jobs wait here between createJob and dispatchJob.
     */
    private final List<JobInfo> preparedJobs = new ArrayList<>(1);

    AbstractDispatcher(ListDispatcherContext listDispatcherContext) {
        this.listDispatcherContext = listDispatcherContext;
    }

    ListDispatcherContext getListDispatcherContext() {
        return listDispatcherContext;
    }

    /**
     * One context per dispatcher, for the list's page: the task builds its own with the "pageId"
     * job parameter, so task-id keys match.
     */
    ListAsyncQueryContext getListAsyncQueryContext() {
        if (listAsyncQueryContext == null) {
            listAsyncQueryContext = new ListAsyncQueryContext(listDispatcherContext.getPageId());
        }
        return listAsyncQueryContext;
    }

    abstract String getTaskClassName();

    abstract String getJobName();

    /**
     * 任务名后缀，默认为空
     */
    String getJobPostName(JobContext jobContext) {
        return "";
    }

    abstract List<DispatchResult> dispatch();

    /**
     * 按列表当前查询组装合计查询：实体、选择字段、过滤条件、路由和超时；合计字段和分组由子类设置。
     * 分组留空，任务据此区分普通合计和分组合计。
     */
    void assembleSumQueryBuilder(QueryBuilder sumQueryBuilder, JobContext jobContext) {
        QueryBuilder listQueryBuilder = listDispatcherContext.getQueryBuilder();
        // Without a list query only the entity is set: there are no fields, filters, route or
        // timeout.
        if (listQueryBuilder != null) {
            sumQueryBuilder.setEntityName(listQueryBuilder.getEntityName());
            sumQueryBuilder.setEntityType(listQueryBuilder.getEntityType());
            sumQueryBuilder.setSelectFields(listQueryBuilder.getSelectFields());
            sumQueryBuilder.setFilters(listQueryBuilder.getFilters());
            sumQueryBuilder.setPkFields(listQueryBuilder.getPkFields());
            sumQueryBuilder.setSumFields(listQueryBuilder.getSumFields());
            sumQueryBuilder.setMergeRow(listQueryBuilder.isMergeRow());
            sumQueryBuilder.setRouteKey(listQueryBuilder.getRouteKey());
            sumQueryBuilder.setAchiveKey(listQueryBuilder.getAchiveKey());
            sumQueryBuilder.setTimeOutSecends(listQueryBuilder.getTimeOutSecends());
        } else if (listDispatcherContext.getEntityType() != null) {
            sumQueryBuilder.setEntityName(listDispatcherContext.getEntityType().getName());
            sumQueryBuilder.setEntityType(listDispatcherContext.getEntityType());
        }
        // Cleared after copying, so a subclass must set its grouping after calling this method.
        sumQueryBuilder.setGroupBy(null);
        sumQueryBuilder.setGroupBySumFields(null);
    }

    /**
     * 创建合计任务（未启动）
     *
     * @return 任务id
     */
    String createJob(JobContext jobContext) {
        // 32 hex characters, which is also used as the job id.
        String taskId = UUID.randomUUID().toString().replace("-", "");
        QueryBuilder sumQueryBuilder = new QueryBuilder();
        assembleSumQueryBuilder(sumQueryBuilder, jobContext);

        // The entity type and the filters are cached on their own; the task puts them back on the
        // query it reads.
        QFilter[] filters = sumQueryBuilder.getFilters();
        EntityType entityType = sumQueryBuilder.getEntityType();
        sumQueryBuilder.setFilters(null);
        sumQueryBuilder.setEntityType(null);
        ListAsyncQueryContext asyncQueryContext = jobContext.getListAsyncQueryContext();
        asyncQueryContext.cacheQueryBuilder(taskId, sumQueryBuilder);
        // The type cached is the dispatcher context's, not the one taken from the list query.
        asyncQueryContext.cacheEntityType(taskId, listDispatcherContext.getEntityType());
        // Missing filters are cached as an empty array, so the task never reads null.
        asyncQueryContext.cacheQFilters(taskId, filters == null ? new QFilter[0] : filters);
        // Put back so the builder itself keeps its filters and entity type.
        sumQueryBuilder.setFilters(filters);
        sumQueryBuilder.setEntityType(entityType);

        Map<String, Object> params = new HashMap<>(8);
        params.put("rootPageId", listDispatcherContext.getRootPageId());
        params.put("pageId", listDispatcherContext.getPageId());
        params.put("appId", listDispatcherContext.getAppId());
        params.put("controlKey", PageRowCacheUtils.getControlKey());
        // The task parses a non-blank value as the org id.
        Long mainOrgId = listDispatcherContext.getMainOrgId();
        params.put("mainOrgId", mainOrgId == null ? "" : String.valueOf(mainOrgId));

        JobInfo job = new JobInfo();
        // The task must run under this id: it finds its query and checks it is still current by it.
        job.setId(taskId);
        job.setJobType(JobType.REALTIME);
        String postName = getJobPostName(jobContext);
        // For example, job name "sum" with suffix "a" gives "sum_a"; an empty suffix gives "sum".
        job.setName(StringUtils.isBlank(postName) ? getJobName() : getJobName() + "_" + postName);
        job.setTaskClassname(getTaskClassName());
        job.setAppId(listDispatcherContext.getAppId());
        // The job runs as the user and org of the request that created it.
        job.setRunByUserId(RequestContext.get().getCurrUserId());
        job.setRunByOrgId(RequestContext.get().getOrgId());
        job.setParams(params);
        preparedJobs.add(job);
        return taskId;
    }

    /**
     * 启动已创建、尚未启动的任务
     */
    void dispatchJob() {
        List<JobInfo> jobs = new ArrayList<>(preparedJobs);
        // Cleared before dispatching, so each job starts at most once. If one dispatch throws, the
        // jobs after it are dropped.
        preparedJobs.clear();
        for (JobInfo job : jobs) {
            String taskId = JobClient.dispatch(job);
            log.info(String.format("list sum job dispatched, taskId:%s, pageId:%s", taskId,
                    listDispatcherContext.getPageId()));
        }
    }
}
