/*
 * Job context for one sum job that keeps the fields to total, which SumDispatcher reads when
 * assembling the job's query builder.
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.datamodel.ListField;

class SumJobContext extends JobContext {

    private List<ListField> sumFields;

    List<ListField> getSumFields() {
        return sumFields;
    }

    SumJobContext(ListAsyncQueryContext listAsyncQueryContext, List<ListField> sumFields) {
        super(listAsyncQueryContext);
        this.sumFields = sumFields;
    }
}
