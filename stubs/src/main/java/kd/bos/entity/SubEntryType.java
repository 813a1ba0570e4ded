// Stand-in for the platform's SubEntryType: plain; only the members this project calls.
package kd.bos.entity;

/** An entry whose rows belong to the rows of another entry. */
public class SubEntryType extends EntryType {

	private static final long serialVersionUID = 1L;

	public SubEntryType() {
	}

	public SubEntryType(String name) {
		super(name);
	}
}
