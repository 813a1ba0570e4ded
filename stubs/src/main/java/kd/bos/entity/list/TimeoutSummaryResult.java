// Stand-in for the platform's TimeoutSummaryResult: plain; only the members this project calls.
package kd.bos.entity.list;

import kd.bos.entity.datamodel.NumberPrecision;

/** A total that could not be computed in time. */
public class TimeoutSummaryResult extends SummaryResult {
	private static final long serialVersionUID = 1L;

	private AsyncSummaryEnum asyncSummary;

	public TimeoutSummaryResult() {
	}

	public TimeoutSummaryResult(String fieldName, NumberPrecision numberPrecision, int summary, AsyncSummaryEnum asyncSummary) {
		super(fieldName, numberPrecision, summary);
		this.asyncSummary = asyncSummary;
	}

	public AsyncSummaryEnum getAsyncSummary() {
		return asyncSummary;
	}

	public void setAsyncSummary(AsyncSummaryEnum asyncSummary) {
		this.asyncSummary = asyncSummary;
	}
}
