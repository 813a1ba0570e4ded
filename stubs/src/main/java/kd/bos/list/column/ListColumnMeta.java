// Stand-in for the platform's ListColumnMeta: plain; only the members this project calls.
package kd.bos.list.column;

/** The list columns that have a column service, named as their column classes. */
public enum ListColumnMeta {
	ApproverListColumn,
	VoucherNoListColumn
}
