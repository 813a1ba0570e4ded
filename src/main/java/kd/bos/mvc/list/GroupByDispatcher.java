/*
 * Turns the list's sum fields into group-by items through SumFieldsGrouper and starts one
 * asynchronous job for each item that has a group-by field. It returns one result per job, pairing
 * the task id with its item. Each job gets a GroupByJobContext. After createJob, the task id is
 * stored in the shared ListAsyncQueryContext under the current control key and the item's resolved
 * column name, and then dispatchJob runs. When a job's sum query is assembled, the inherited setup
 * runs first, and then the item's sum fields and resolved group-by column are set.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.GroupByField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.list.query.PageRowCacheUtils;

/**
 * 分组汇总调度器
 */
class GroupByDispatcher extends AbstractDispatcher {

    GroupByDispatcher(GroupByDispatcherContext groupByDispatcherContext) {
        super(groupByDispatcherContext);
    }

    @Override
    String getTaskClassName() {
        return "kd.bos.mvc.list.SumGroupTask";
    }

    @Override
    String getJobName() {
        return "ListGroupBySumAmount";
    }

    @Override
    void assembleSumQueryBuilder(QueryBuilder sumQueryBuilder, JobContext jobContext) {
        super.assembleSumQueryBuilder(sumQueryBuilder, jobContext);
        GroupByField groupByField = ((GroupByJobContext) jobContext).getGroupByField();
        sumQueryBuilder.setGroupBySumFields(groupByField.getSums());
        sumQueryBuilder.setGroupBy(convertToORMName(groupByField.getGroupBy()));

    }

    /**
     * Resolves a field name against the list's entity type. If FilterField.create returns null,
     * the name is returned unchanged.
     */
    private String convertToORMName(String groupBy) {
        FilterField filterField = FilterField.create(getListDispatcherContext().getEntityType(), groupBy);
        if (filterField != null) {
            return filterField.getFullFieldName();
        }
        return groupBy;
    }

    @Override
    List<DispatchResult> dispatch() {
        //根据表单查询的分组汇总列表获取分组汇总项
        List<GroupByField> groupByFields = new SumFieldsGrouper(getListDispatcherContext().getEntityType(), ((GroupByDispatcherContext) getListDispatcherContext()).getSumFields()).groupBy();
        List<DispatchResult> dispatchResults = new ArrayList<>(groupByFields.size());
        for (GroupByField groupByField : groupByFields) {
            //“无”汇总项不需要异步获取
            if (groupByField.getGroupBy() == null) {
                continue;
            }
            String taskId = createJob(new GroupByJobContext(getListAsyncQueryContext(), groupByField));
            dispatchResults.add(new GroupByDispatchResult(taskId, groupByField));
            // The task id is keyed by the resolved name, so anyone reading it back must resolve
            // the field name the same way. The raw name is used only as the job post name.
            getListAsyncQueryContext().cacheGroupByTask(PageRowCacheUtils.getControlKey(), convertToORMName(groupByField.getGroupBy()), taskId);
            dispatchJob();
        }
        return dispatchResults;
    }

    @Override
    String getJobPostName(JobContext jobContext) {
        return ((GroupByJobContext) jobContext).getGroupByField().getGroupBy();
    }
}
