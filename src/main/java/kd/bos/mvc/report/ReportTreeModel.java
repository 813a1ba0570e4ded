/*
 * Runs the query for a tree-shaped report and loads child nodes on demand. query either calls the
 * report service's doQuery directly or, when asynchronous querying is on, dispatches a realtime
 * job that runs ReportTask and keeps the returned task id in the page cache under "taskId".
 * queryChildren relies on the task parameters that an earlier query left in the report cache. It
 * stores the parent id in them, queries again and reads the nodes from the cached tree model.
 */
package kd.bos.mvc.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.mservice.report.ReportService;
import kd.bos.report.AbstractReportTreeModel;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ReportTreeModel extends AbstractReportTreeModel {
    protected void query() {
        if (isAsynQuery()) {
            asynQuery();
        } else {
            DispatchServiceHelper.invokeBOSService(getItemType().getAppId(), ReportService.class.getSimpleName(),
                    "doQuery", new Object[]{getPageId(), getCtrlId()});
        }
    }

    public List<TreeNode> queryChildren(String parentId) {
        IReportCache cache = getReportCache();
        ReportTaskParam taskParam = cache.getReportTaskParam(getPageId(), getCtrlId());
        if (taskParam == null) {
            return null;
        }
        // The parent id reaches doQuery only through the cached task parameter, so it must be
        // written back before the call. Returns null when no earlier query cached a parameter for
        // this page and control.
        taskParam.setOtherParam(parentId);
        cache.setReportTaskParam(getPageId(), getCtrlId(), taskParam);

        DispatchServiceHelper.invokeBOSService(getItemType().getAppId(), ReportService.class.getSimpleName(),
                "doQuery", new Object[]{getPageId(), getCtrlId()});
        return cache.getReportTreeModel(getPageId()).getNodes();
    }

    private void asynQuery() {
        JobInfo job = new JobInfo();
        job.setJobType(JobType.REALTIME);
        job.setName(getItemType().getDisplayName().getDefaultItem());
        // This string must name the task class, since the scheduler instantiates the task from it.
        job.setTaskClassname("kd.bos.mvc.report.ReportTask");
        job.setRunByUserId(RequestContext.get().getCurrUserId());
        job.setRunByOrgId(RequestContext.get().getOrgId());
        Map<String, Object> params = new HashMap();
        params.put("pageId", getPageId());
        params.put("ctrlId", getCtrlId());
        params.put("appId", getItemType().getAppId());
        params.put("type", "reportQuery");
        job.setParams(params);
        String taskId = JobClient.dispatch(job);
        IPageCache pageCache = getView().getPageCache();
        pageCache.put("taskId", taskId);
    }
}
