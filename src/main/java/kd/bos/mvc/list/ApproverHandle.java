package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.lang.Lang;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 列表审批人列：填充当前页单据的当前审批人
 *
 * For each approver column (column service ApproverListColumn) that its column service left
 * unfilled, the participants of the workflow tasks of the page's bills are read (t_wf_task by
 * business key, t_wf_participant, names from t_wf_participant_l in the current language) and put on
 * the column as bill id -> names joined with ",". Ids are read in groups of at most 2000. Without
 * an approver column nothing is read.
 */
final class ApproverHandle {

    /**
     * Query failures are logged here and do not reach the caller.
     */
    private static final Log log = LogFactory.getLog(ApproverHandle.class);

    /**
     * Upper bound on ids per IN clause. For example, 4500 bills are read in three queries of 2000,
     * 2000 and 500 ids.
     */
    private static final int BATCH_SIZE = 2000;

    private ApproverHandle() {
    }

    /**
     * A null or empty page, or a null column list, does nothing. All approver columns filled in
     * one call share the same map instance.
     */
    static void fillApproverData(DynamicObjectCollection pageData, List<AbstractColumnDesc> cols) {
        if (pageData == null || pageData.isEmpty() || cols == null) {
            return;
        }
        Map<String, Object> approvers = null;
        for (AbstractColumnDesc desc : cols) {
            if (!ListColumnMeta.ApproverListColumn.name().equals(desc.getColumnServiceName())) {
                continue;
            }
            // A column whose service already gave results keeps them and is not overwritten.
            if (desc.getPackageServiceResultMap() != null && !desc.getPackageServiceResultMap().isEmpty()) {
                continue;
            }
            // The query runs at most once per call, and only if some approver column is still
            // empty.
            if (approvers == null) {
                approvers = queryApprovers(getBillIds(pageData));
            }
            desc.setPackageServiceResultMap(approvers);
        }
    }

    /**
     * Keeps page order, drops duplicate ids and rows without a primary key.
     */
    private static List<String> getBillIds(DynamicObjectCollection pageData) {
        Set<String> ids = new LinkedHashSet<>();
        for (DynamicObject row : pageData) {
            if (row.getPkValue() != null) {
                ids.add(row.getPkValue().toString());
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Bills without participants get no entry. A bill's names are unique and kept in the order
     * first read.
     */
    private static Map<String, Object> queryApprovers(List<String> billIds) {
        Map<String, Set<String>> names = new LinkedHashMap<>();
        for (int start = 0; start < billIds.size(); start += BATCH_SIZE) {
            List<String> batch = billIds.subList(start, Math.min(start + BATCH_SIZE, billIds.size()));
            queryApprovers(batch, names);
        }
        Map<String, Object> approvers = new HashMap<>(names.size());
        for (Map.Entry<String, Set<String>> entry : names.entrySet()) {
            approvers.put(entry.getKey(), String.join(",", entry.getValue()));
        }
        return approvers;
    }

    /**
     * If this batch fails, only this batch's names are missing; the batches before and after it
     * are still read.
     */
    private static void queryApprovers(List<String> billIds, Map<String, Set<String>> names) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select twt.fbusinesskey, twpl.fusername ");
        sqlBuilder.append("from t_wf_task twt ");
        sqlBuilder.append("inner join t_wf_participant twp on twt.fid = twp.ftaskid ");
        sqlBuilder.append("inner join t_wf_participant_l twpl on twp.fid = twpl.fid ");
        // Only names stored for the current language are read. A participant without a row in that
        // language is left out.
        sqlBuilder.append("where twpl.flocaleid = ? ", Lang.get().toString());
        sqlBuilder.appendIn("and twt.fbusinesskey", billIds.toArray());
        try {
            DB.query(DBRoute.workflow, sqlBuilder, rs -> {
                while (rs.next()) {
                    String billId = rs.getString("fbusinesskey");
                    String userName = rs.getString("fusername");
                    // Rows with a null key or name are skipped, so no null ever appears among the
                    // joined names.
                    if (billId != null && userName != null) {
                        names.computeIfAbsent(billId, k -> new LinkedHashSet<>()).add(userName);
                    }
                }
                return null;
            });
        } catch (Exception e) {
            // The approver column stays empty for these bills; the list itself is still shown.
            log.error(String.format("query list approvers error:%s, sql:%s", e.getMessage(), sqlBuilder), e);
        }
    }
}
