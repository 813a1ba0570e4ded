package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.TimeoutSummaryResult;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;

/**
 * 列表异步合计结果推送：把后台任务算出的合计推送给打开列表的用户页面
 *
 * Runs in the sum task, away from any request of the page, so the totals go out as a web-socket
 * action "setFieldSumData" to the current user, addressed to the list page (pageId, rootPageId) and
 * its grid control (key). Each total is sent as {k: field key with '.' as '_', v: value, s: summary
 * kind, g: whether the field is summed per group (currency)}; a timed-out total has no value and
 * t = true.
 */
class BillListAsyncSumCommander {

    private static final String ACTION_SET_FIELD_SUM_DATA = "setFieldSumData";

    private final String rootPageId;

    private final String pageId;

    private final List<String> groupBySumFields;

    private final String appId;

    private final MainEntityType entityType;

    BillListAsyncSumCommander(String rootPageId, String pageId, List<String> groupBySumFields, String appId,
                              MainEntityType entityType) {
        this.rootPageId = rootPageId;
        this.pageId = pageId;
        // A null list becomes empty, so toSumData can call contains() without a check.
        this.groupBySumFields = groupBySumFields == null ? new ArrayList<>(0) : groupBySumFields;
        this.appId = appId;
        this.entityType = entityType;
    }

    /**
     * 推送计算完成的合计，同时带上页面合计
     */
    void sendNormal(List<SummaryResult> asyncResults, List<SummaryResult> pageSyncResults, String controlKey, Long mainOrgId) {
        // The push always carries both lists, each possibly empty, and timeout false.
        Map<String, Object> param = createParam(controlKey, mainOrgId);
        param.put("timeout", false);
        param.put("sumData", toSumData(asyncResults));
        param.put("pageSumData", toSumData(pageSyncResults));
        send(param);
    }

    /**
     * 推送超时的合计
     */
    void sendTimeOut(List<SummaryResult> timeoutResults, String controlKey, Long mainOrgId) {
        // Has no pageSumData key, unlike sendNormal.
        Map<String, Object> param = createParam(controlKey, mainOrgId);
        param.put("timeout", true);
        param.put("sumData", toSumData(timeoutResults));
        send(param);
    }

    private Map<String, Object> createParam(String controlKey, Long mainOrgId) {
        Map<String, Object> param = new HashMap<>(12);
        param.put("pageId", pageId);
        param.put("rootPageId", rootPageId);
        param.put("appId", appId);
        param.put("key", controlKey);
        // Without an entity type the entityId is sent as null.
        param.put("entityId", entityType == null ? null : entityType.getName());
        param.put("mainOrgId", mainOrgId);
        return param;
    }

    private List<Map<String, Object>> toSumData(List<SummaryResult> summaryResults) {
        List<Map<String, Object>> sumData = new ArrayList<>();
        // A null result list still sends an empty list.
        if (summaryResults == null) {
            return sumData;
        }
        for (SummaryResult summaryResult : summaryResults) {
            Map<String, Object> item = new HashMap<>(6);
            String fieldName = summaryResult.getFieldName();
            // Dots become underscores, e.g. "org.name" gives "org_name". The "g" flag below is
            // looked up with the unreplaced name.
            item.put("k", fieldName == null ? null : fieldName.replace('.', '_'));
            // With no number precision the value is sent as null.
            item.put("v", summaryResult.getNumberPrecision() == null ? null
                    : summaryResult.getNumberPrecision().getResult());
            item.put("s", summaryResult.getSummary());
            item.put("g", fieldName != null && groupBySumFields.contains(fieldName));
            // "t" is present only for timed-out totals; other items have no "t" key at all.
            if (summaryResult instanceof TimeoutSummaryResult) {
                item.put("t", true);
            }
            sumData.add(item);
        }
        return sumData;
    }

    private void send(Map<String, Object> param) {
        List<String> userIds = new ArrayList<>(1);
        // The single recipient is the user of the current RequestContext, so the task must run in
        // the page user's context.
        userIds.add(String.valueOf(RequestContext.get().getCurrUserId()));
        PushServiceHelper.sendWebSocketAction(ACTION_SET_FIELD_SUM_DATA, param, userIds);
    }
}
