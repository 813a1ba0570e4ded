// Stand-in for the platform's ListColumnCompareService: plain; only the members this project calls.
package kd.bos.list.column;

import kd.bos.orm.query.QFilter;

/** The compare operators of special list columns, and the filter for a search on them. */
public interface ListColumnCompareService {

	ListColumnCompares getListColumnCompares(ListColumnMeta listColumnMeta);

	QFilter search(ComboSearchValue searchValue);
}
