// Stand-in for the platform's ListColumnCompare: plain; only the members this project calls.
package kd.bos.list.column;

import kd.bos.dataentity.entity.LocaleString;

/** A compare operator offered by a list column (id such as "1302" and caption). */
public class ListColumnCompare extends ListColumnComboItem {
	private static final long serialVersionUID = 1L;

	public ListColumnCompare() {
	}

	public ListColumnCompare(String id, LocaleString name) {
		super(id, name);
	}
}
