// Stand-in for the platform's AfterDeleteRowEventArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

/** Rows deleted from an entry; previousRowKey -2 means no explicit row to select afterwards. */
public class AfterDeleteRowEventArgs {

	private final EntryProp entryProp;
	private final int[] rowIndexs;
	private final int previousRowKey;

	public AfterDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
		this(entryProp, rowIndexs, -2);
	}

	public AfterDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs, int previousRowKey) {
		this.entryProp = entryProp;
		this.rowIndexs = rowIndexs;
		this.previousRowKey = previousRowKey;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public int[] getRowIndexs() {
		return rowIndexs;
	}

	public int getPreviousRowKey() {
		return previousRowKey;
	}
}
