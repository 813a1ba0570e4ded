// Stand-in for the platform's VoucherNoListColumn: plain; only the members this project calls.
package kd.bos.list;

/**
 * The list column showing the voucher numbers of each bill; its column service context names the bill's
 * voucher field ("voucherFieldId") and the operation that made the vouchers ("operationKey").
 */
public class VoucherNoListColumn extends ListColumn {

	public VoucherNoListColumn() {
	}

	/** A column whose list field is named as the column. */
	public VoucherNoListColumn(String key) {
		setKey(key);
		setListFieldKey(key);
	}
}
