// Stand-in for the platform's BeforeDeleteRowEventArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

public class BeforeDeleteRowEventArgs {

	private final EntryProp entryProp;
	private final int[] rowIndexs;

	public BeforeDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
		this.entryProp = entryProp;
		this.rowIndexs = rowIndexs;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public int[] getRowIndexs() {
		return rowIndexs;
	}
}
