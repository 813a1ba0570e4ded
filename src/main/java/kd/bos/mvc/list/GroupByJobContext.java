/*
 * Job context for one group-by item. It pairs the shared async query context with the GroupByField
 * whose sums and grouping the job computes.
 */
package kd.bos.mvc.list;

import kd.bos.entity.list.GroupByField;

public class GroupByJobContext extends JobContext {

    private final GroupByField groupByField;

    GroupByJobContext(ListAsyncQueryContext listAsyncQueryContext, GroupByField groupByField) {
        super(listAsyncQueryContext);
        this.groupByField = groupByField;
    }

    GroupByField getGroupByField() {
        return groupByField;
    }
}
