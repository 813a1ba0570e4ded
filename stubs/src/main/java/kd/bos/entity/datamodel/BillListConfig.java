// Stand-in for the platform's BillListConfig: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.io.Serializable;

/** List settings of a bill list. */
public class BillListConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean onlyPK4SelectedAllRows;

	/** True when "select all rows" queries only the primary keys. */
	public boolean isOnlyPK4SelectedAllRows() {
		return onlyPK4SelectedAllRows;
	}
}
