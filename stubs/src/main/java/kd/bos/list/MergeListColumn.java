// Stand-in for the platform's MergeListColumn: plain; only the members this project calls.
package kd.bos.list;

/** A list column that merges several columns under one header. Its items are the columns. */
public class MergeListColumn extends ListColumnGroup {

	public MergeListColumn() {
	}

	public MergeListColumn(String key) {
		super(key);
	}
}
