// Stand-in for the platform's ListOperationColumn: plain; only the members this project calls.
package kd.bos.list;

/** A list column holding operation buttons for each row. */
public class ListOperationColumn extends ListColumn {

	public ListOperationColumn() {
	}

	public ListOperationColumn(String key) {
		setKey(key);
	}
}
