/*
 * Base job context that holds the page-level async query context each dispatched job works with.
 */
package kd.bos.mvc.list;

class JobContext {

    private final ListAsyncQueryContext listAsyncQueryContext;

    JobContext(ListAsyncQueryContext listAsyncQueryContext) {
        this.listAsyncQueryContext = listAsyncQueryContext;
    }

    ListAsyncQueryContext getListAsyncQueryContext() {
        return listAsyncQueryContext;
    }
}
