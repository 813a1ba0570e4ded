// Stand-in for the platform's BeforeAddRowEventArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

/** Rows about to be added to an entry; insertRow -1 means appended at the end. */
public class BeforeAddRowEventArgs {

	private final EntryProp entryProp;
	private final int insertRow;

	public BeforeAddRowEventArgs(EntryProp entryProp, int insertRow, int count) {
		this.entryProp = entryProp;
		this.insertRow = insertRow;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public int getInsertRow() {
		return insertRow;
	}
}
