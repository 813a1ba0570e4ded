/*
 * Pairs a sum task id with the group-by field it computes; both are fixed once the object is
 * built.
 */
package kd.bos.mvc.list;

import kd.bos.entity.list.GroupByField;

/**
 * 分组合计调度结果：任务及其计算的分组汇总项
 */
class GroupByDispatchResult extends DispatchResult {

    private final GroupByField groupByField;

    GroupByDispatchResult(String taskId, GroupByField groupByField) {
        super(taskId);
        this.groupByField = groupByField;
    }

    GroupByField getGroupByField() {
        return groupByField;
    }
}
