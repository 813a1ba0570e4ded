/*
 * Dispatcher for asynchronous list totals. It creates one background job named "ListSum", run by
 * SumGroupTask, and adds the sum fields to that job's query builder after the base assembly.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.QueryBuilder;
import kd.bos.list.query.PageRowCacheUtils;

class SumDispatcher extends AbstractDispatcher {

    SumDispatcher(SumDispatcherContext sumDispatcherContext) {
        super(sumDispatcherContext);
    }

    @Override
    String getTaskClassName() {
        return SumGroupTask.class.getName();
    }

    @Override
    String getJobName() {
        return "ListSum";
    }

    @Override
    void assembleSumQueryBuilder(QueryBuilder sumQueryBuilder, JobContext jobContext) {
        super.assembleSumQueryBuilder(sumQueryBuilder, jobContext);
        sumQueryBuilder.setSumFields(((SumJobContext) jobContext).getSumFields());
    }

    @Override
    List<DispatchResult> dispatch() {
        List<DispatchResult> dispatchResults = new ArrayList<>(1);
        // The new task id is recorded as the current sum task for the control key before the job
        // is dispatched. SumGroupTask compares itself against this record and stops once a newer
        // dispatch overwrites it.
        String taskId = createJob(new SumJobContext(getListAsyncQueryContext(),
                ((SumDispatcherContext) getListDispatcherContext()).getSumFields()));
        dispatchResults.add(new DispatchResult(taskId));
        getListAsyncQueryContext().cacheSumTask(PageRowCacheUtils.getControlKey(), taskId);
        dispatchJob();
        return dispatchResults;
    }

}
