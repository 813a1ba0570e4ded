// Stand-in for the platform's ListColumnCompares: plain; only the members this project calls.
package kd.bos.list.column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The compare operators of a list column. */
public class ListColumnCompares implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ListColumnComboItem> columnComboItems = new ArrayList<>();

	public ListColumnCompares() {
	}

	public ListColumnCompares(List<ListColumnComboItem> columnComboItems) {
		this.columnComboItems = columnComboItems;
	}
}
