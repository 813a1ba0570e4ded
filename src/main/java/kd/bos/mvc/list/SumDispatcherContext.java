/*
 * Dispatcher context that adds the fields to be summed to the common app, page, entity type and
 * main org data. SumDispatcher hands these fields to its job.
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;

class SumDispatcherContext extends ListDispatcherContext {
    private List<ListField> sumFields;

    SumDispatcherContext(List<ListField> sumFields, String appId, String rootPageId, String pageId,
                         MainEntityType entityType, Long mainOrgId) {
        super(appId, rootPageId, pageId, entityType, mainOrgId);
        this.sumFields = sumFields;
    }

    List<ListField> getSumFields() {
        return sumFields;
    }
}
