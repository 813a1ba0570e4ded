// Stand-in for the platform's ListSelectedRowCollection: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** The rows selected in a list. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

	private static final long serialVersionUID = 1L;

	private boolean clearFlag;

	public ListSelectedRowCollection() {
	}

	/** The distinct bill primary keys, in selection order. */
	public Object[] getPrimaryKeyValues() {
		Set<Object> pks = new LinkedHashSet<>();
		for (ListSelectedRow row : this) {
			pks.add(row.getPrimaryKeyValue());
		}
		return pks.toArray();
	}

	/** One row per distinct bill, without entry keys. */
	public ListSelectedRowCollection getBillListSelectedRowCollection() {
		ListSelectedRowCollection bills = new ListSelectedRowCollection();
		Set<Object> seen = new LinkedHashSet<>();
		for (ListSelectedRow row : this) {
			if (seen.add(row.getPrimaryKeyValue())) {
				ListSelectedRow bill = new ListSelectedRow(row.getPrimaryKeyValue());
				bill.setName(row.getName());
				bill.setNumber(row.getNumber());
				bill.setBillNo(row.getBillNo());
				bill.setBillStatus(row.getBillStatus());
				bills.add(bill);
			}
		}
		bills.setClearFlag(clearFlag);
		return bills;
	}

	/** True when the receiver should clear its earlier selection. */
	public boolean isClearFlag() {
		return clearFlag;
	}

	public void setClearFlag(boolean clearFlag) {
		this.clearFlag = clearFlag;
	}
}
