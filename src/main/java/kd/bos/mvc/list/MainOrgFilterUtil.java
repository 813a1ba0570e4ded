/*
 * Builds the query filter that limits a list to main business organizations, taken either from the
 * current user's permissions or from the orgs the user selected. For a plain entity,
 * getMainOrgQFilter filters the main org property. For a dimension entity, it filters the main
 * dimension field and may join the assist dimension field: with OR when the range comes from
 * permissions, with AND when it comes from a selection. The outcome is packaged in a
 * MainOrgFilterResult.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.DimensionPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

final class MainOrgFilterUtil {

    private MainOrgFilterUtil() {
    }

    /**
     * When isNotExistsOrNoLimit is true, the org range is recomputed from permissions and flagged
     * as new. Otherwise selectedMainOrgIds are used as given and the flag stays false.
     */
    static MainOrgFilterResult getMainOrgQFilter(MainEntityType entityType, MainOrgProp mainOrgProp,
                                                 String dimFldKey, String dimAssistFidKey, boolean isDim, String entityTypeId, String appId,
                                                 boolean isNotExistsOrNoLimit, List<Long> selectedMainOrgIds, ControlFilter dimAssistControlFilter) {

        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);

        //最终的所有主业务组织ID
        List<Long> mainOrgIds;

        //主业务组织过滤条件
        QFilter mainOrgFilter = null;

        //是否重新解析主业务组织范围
        boolean isNewMainOrgIds = false;

        if (isNotExistsOrNoLimit) {
            if (!isDim) {
                mainOrgIds = PermissionFilterUtil.getMainOrgIds(entityType, entityType.getName(), appId);
                mainOrgFilter = new QFilter(mainOrgProp.getName(), "in", mainOrgIds);
            } else {
                DimensionPermOrgResult hasPermDimObjResult = permissionService.getAllPermDimObj(
                        RequestContext.get().getCurrUserId(), appId, entityTypeId, "47150e89000000ac");
                // Full org permission on either dimension means no restriction, so both the ids
                // and the filter come back null and the new-range flag is false.
                if (hasPermDimObjResult.getMainDimension().hasAllOrgPerm() || hasPermDimObjResult.getAssistDimension().hasAllOrgPerm()) {
                    return new MainOrgFilterResult(null, mainOrgFilter, false);
                }
                mainOrgIds = hasPermDimObjResult.getMainDimension().getHasPermOrgs();
                mainOrgFilter = getOrDimMainOrgQFilter(dimFldKey, dimAssistFidKey, mainOrgIds, hasPermDimObjResult);
            }
            isNewMainOrgIds = true;
        } else {
            mainOrgIds = selectedMainOrgIds;
            if (!isDim) {
                mainOrgFilter = new QFilter(mainOrgProp.getName(), "in", selectedMainOrgIds);
            } else {
                mainOrgFilter = getAndDimMainOrgQFilter(dimFldKey, dimAssistFidKey, selectedMainOrgIds, dimAssistControlFilter);
            }
        }
        return new MainOrgFilterResult(mainOrgIds, mainOrgFilter, isNewMainOrgIds);
    }

    /**
     * 有任一主辅维度都需要增加会计主体已分配查询条件
     */
    private static QFilter getOrDimMainOrgQFilter(String dimFldKey, String dimAssistFidKey,
                                                  List<Long> mainOrgIds, DimensionPermOrgResult hasPermDimObjResult) {
        //会计主体主维度过滤条件
        QFilter mainOrgFilter = new QFilter(dimFldKey, "in", mainOrgIds);
        //会计主体副维度过滤条件
        if (StringUtils.isNotBlank(dimAssistFidKey) && !"null".equals(dimAssistFidKey)) {
            // A row passes when its main dimension is among the permitted main orgs or its assist
            // dimension is among the permitted assist orgs. A blank key or the literal text "null"
            // means there is no assist field.
            mainOrgFilter = mainOrgFilter.or(new QFilter(dimAssistFidKey, "in", hasPermDimObjResult.getAssistDimension().getHasPermOrgs()));
        }
        return mainOrgFilter;
    }

    /**
     * 筛选会计主体 作为主副双维度交集过滤条件
     */
    private static QFilter getAndDimMainOrgQFilter(String dimFldKey, String dimAssistFidKey,
                                                   List<Long> selectedMainOrgIds, ControlFilter dimAssistControlFilter) {
        //会计主体主维度过滤条件
        QFilter mainOrgFilter = new QFilter(dimFldKey, "in", selectedMainOrgIds);
        //会计主体副维度过滤条件
        if (StringUtils.isNotBlank(dimAssistFidKey) && !"null".equals(dimAssistFidKey)
                && dimAssistControlFilter != null) {
            List<Object> values = dimAssistControlFilter.getValue();
            // The values are copied so the removal below leaves the control filter's own list
            // untouched. List.remove(Object) drops only the first empty-string entry.
            List<Object> dimAssistValueObjs = new ArrayList<>(values);
            dimAssistValueObjs.remove("");
            if (!CollectionUtils.isEmpty(dimAssistValueObjs)) {
                // Each remaining value is cast to String and parsed. For values ["", "101", "102"]
                // the filter becomes main field in the selected IDs AND assist field in (101,
                // 102). If nothing is left, only the main filter applies.
                List<Long> dimAssistValues = dimAssistValueObjs.stream().map(p ->
                        Long.valueOf((String) p)).collect(Collectors.toList());
                mainOrgFilter = mainOrgFilter.and(new QFilter(dimAssistFidKey, "in", dimAssistValues));
            }
        }
        return mainOrgFilter;
    }

}
