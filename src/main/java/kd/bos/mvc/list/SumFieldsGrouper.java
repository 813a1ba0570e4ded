/*
 * Groups the amount fields to be summed by the property that controls each amount. The result has
 * one GroupByField per controlling property, with its amount fields kept in input order.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.GroupByField;
import kd.bos.entity.property.AmountProp;

class SumFieldsGrouper {
    private MainEntityType mainEntityType;
    private List<String> groupBySumFields;

    SumFieldsGrouper(MainEntityType mainEntityType, List<String> groupBySumFields) {
        this.mainEntityType = mainEntityType;
        this.groupBySumFields = groupBySumFields;
    }

    List<GroupByField> groupBy() {
        Map<String, GroupByField> groupBys = new HashMap<>(groupBySumFields.size());
        List<GroupByField> groupByFields = new ArrayList<>(0);
        if (groupBySumFields.isEmpty()) {
            return groupByFields;
        }
        // A field name is skipped, and so joins no group, if it does not resolve on the entity, is
        // not an amount property, or has no control property.
        for (String groupBySumField : groupBySumFields) {
            FilterField filterField = FilterField.create(mainEntityType, groupBySumField);
            if (filterField == null) {
                continue;
            }
            if (!(filterField.getFieldProp() instanceof AmountProp)) {
                continue;
            }
            AmountProp amountProp = (AmountProp) filterField.getFieldProp();
            String controlPropName = amountProp.getControlPropName();
            if (controlPropName == null) {
                continue;
            }
            // The map only finds an existing group, while the list keeps first-seen order. For
            // ["a1", "a2", "b1"], where a1 and a2 share control property "c" and b1 has "d", the
            // result is [c:[a1, a2], d:[b1]]. A repeated name is added twice.
            GroupByField cachedGroupByField = groupBys.get(controlPropName);
            if (cachedGroupByField == null) {
                List<String> sums = new ArrayList<>(10);
                sums.add(groupBySumField);
                GroupByField groupByField = new GroupByField(controlPropName, sums);
                groupByFields.add(groupByField);
                groupBys.put(controlPropName, groupByField);
                continue;
            }
            cachedGroupByField.getSums().add(groupBySumField);
        }
        return groupByFields;
    }

}
