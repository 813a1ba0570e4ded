/*
 * Carries into query building whether the list runs its query through a custom data provider,
 * together with the bill list context. Both values are fixed at construction.
 */
package kd.bos.mvc.list;

final class QueryBuilderContext {
    //标记当前列表是否使用自定义数据提供者实现查询
    private boolean isCustomListDataProvider;
    private BillListContext billListContext;

    QueryBuilderContext(boolean isCustomListDataProvider, BillListContext billListContext) {
        this.isCustomListDataProvider = isCustomListDataProvider;
        this.billListContext = billListContext;
    }

    boolean isCustomListDataProvider() {
        return isCustomListDataProvider;
    }

    BillListContext getBillListContext() {
        return billListContext;
    }
}
