/*
 * Entry point for list-column compare choices and compare searches, handing the approver column to
 * ApproverListColumnCompareServiceImpl and giving every other column no compare choices and no
 * filter. Each call builds a new delegate, so nothing carries over between calls.
 */
package kd.bos.mvc.list.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.column.ComboSearchValue;
import kd.bos.list.column.CompareSearchValue;
import kd.bos.list.column.ListColumnComboItem;
import kd.bos.list.column.ListColumnCompareService;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.orm.query.QFilter;

/**
 * Description: 所有列表字段【比较符】扩展的入口类<br>
 *
 */
public class ListColumnCompareServiceImpl implements ListColumnCompareService {

    /**
     * Overwritten with a new instance on each approver call and only used within that call.
     */
    private ListColumnCompareService listColumnCompareService;

    @Override
    public ListColumnCompares getListColumnCompares(ListColumnMeta listColumnMeta) {
        List<ListColumnComboItem> columnComboItems = new ArrayList<>(10);
        if (listColumnMeta == ListColumnMeta.ApproverListColumn) {
            listColumnCompareService = new ApproverListColumnCompareServiceImpl();
            return listColumnCompareService.getListColumnCompares(listColumnMeta);
        }
        return new ListColumnCompares(columnComboItems);
    }

    @Override
    public QFilter search(ComboSearchValue searchValue) {
        // The delegate casts the search value to CompareSearchValue, so the instanceof check keeps
        // other value types away from it.
        if (searchValue.getListColumnMeta() == ListColumnMeta.ApproverListColumn
            && searchValue instanceof CompareSearchValue) {
            listColumnCompareService = new ApproverListColumnCompareServiceImpl();
            return listColumnCompareService.search(searchValue);
        }
        // A null result means this service adds no filter.
        return null;
    }
}
