// Stand-in for the platform's GroupBySummaryResult: plain; only the members this project calls.
package kd.bos.entity.list;

import kd.bos.entity.datamodel.NumberPrecision;

/** A total of one group (for example one currency) of a list column. */
public class GroupBySummaryResult extends SummaryResult {
	private static final long serialVersionUID = 1L;

	public GroupBySummaryResult() {
	}

	public GroupBySummaryResult(String fieldName, NumberPrecision numberPrecision, int summary) {
		super(fieldName, numberPrecision, summary);
	}
}
