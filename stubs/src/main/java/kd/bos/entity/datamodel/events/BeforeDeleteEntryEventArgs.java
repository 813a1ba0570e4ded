// Stand-in for the platform's BeforeDeleteEntryEventArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

public class BeforeDeleteEntryEventArgs {

	private final EntryProp entryProp;

	public BeforeDeleteEntryEventArgs(EntryProp entryProp) {
		this.entryProp = entryProp;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}
}
