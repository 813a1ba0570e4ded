// Stand-in for the platform's ApproverListColumn: plain; only the members this project calls.
package kd.bos.list;

/** The list column showing the current approvers of each bill (filled from the workflow). */
public class ApproverListColumn extends ListColumn {

	public ApproverListColumn() {
	}

	/** A column whose list field is named as the column. */
	public ApproverListColumn(String key) {
		setKey(key);
		setListFieldKey(key);
	}
}
