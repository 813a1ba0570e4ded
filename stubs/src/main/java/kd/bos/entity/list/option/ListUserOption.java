// Stand-in for the platform's ListUserOption: plain; only the members this project calls.
package kd.bos.entity.list.option;

import java.io.Serializable;
import java.util.Map;

/** The user's list options: merge entry rows by bill, show the entry sequence column. */
public class ListUserOption implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean mergeRow;
	private boolean showEntrySeq;

	public boolean isMergeRow() {
		return mergeRow;
	}

	/** The merge-row option of a page; the page's custom parameters do not change it here. */
	public boolean isMergeRow(Map<String, Object> customParams) {
		return mergeRow;
	}

	public void setMergeRow(boolean mergeRow) {
		this.mergeRow = mergeRow;
	}

	public boolean isShowEntrySeq() {
		return showEntrySeq;
	}
}
