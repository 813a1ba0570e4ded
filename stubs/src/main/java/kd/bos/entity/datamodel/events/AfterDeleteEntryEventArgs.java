// Stand-in for the platform's AfterDeleteEntryEventArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

public class AfterDeleteEntryEventArgs {

	private final EntryProp entryProp;

	public AfterDeleteEntryEventArgs(EntryProp entryProp) {
		this.entryProp = entryProp;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}
}
