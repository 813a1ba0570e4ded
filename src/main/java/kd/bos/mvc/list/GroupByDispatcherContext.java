/*
 * Dispatcher context that adds the list of sum fields the group-by dispatcher turns into group-by
 * items. All other state comes from the parent context.
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.MainEntityType;

/**
 * 分组汇总调度器上下文
 */
class GroupByDispatcherContext extends ListDispatcherContext {

    private List<String> sumFields;

    List<String> getSumFields() {
        return sumFields;
    }

    GroupByDispatcherContext(List<String> sumFields, String appId, String rootPageId, String pageId, MainEntityType entityType, Long mainOrgId) {
        super(appId, rootPageId, pageId, entityType, mainOrgId);
        this.sumFields = sumFields;
    }
}
