/*
 * Runs a report query as a scheduled task. It reads the page, control, app and query ids from the
 * job parameters, sets the page's report progress to 50 and invokes the report service's doQuery
 * for that page and control. The outcome goes back as custom data with a success flag, plus the
 * message of any Throwable caught.
 */
package kd.bos.mvc.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.mservice.report.ReportService;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ReportTask extends AbstractTask {

    public void execute(RequestContext context, Map<String, Object> params) {
        String pageId = (String) params.get("pageId");
        try {
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 50);
            String ctrlId = (String) params.get("ctrlId");
            String appId = (String) params.get("appId");
            String reportQueryId = (String)params.get("reportQueryId");
            // Stored in this thread's cache before the service call, so it is present there while
            // doQuery runs.
            ThreadCache.put("reportQueryId", reportQueryId);
            DispatchServiceHelper.invokeBOSService(appId, ReportService.class.getSimpleName(), "doQuery",
                    new Object[]{pageId, ctrlId});
            Map<String, Object> data = new HashMap();
            data.put("success", Boolean.valueOf(true));
            feedbackCustomdata(data);
        } catch (Throwable e) {
            Map<String, Object> data = new HashMap();
            data.put("success", Boolean.valueOf(false));
            data.put("error", e.getMessage());
            feedbackCustomdata(data);
        }
    }
}
