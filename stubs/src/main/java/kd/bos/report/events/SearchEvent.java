// Stand-in for the platform's SearchEvent: plain; only the members this project calls.
package kd.bos.report.events;

import java.util.EventObject;

import kd.bos.entity.report.ReportQueryParam;

/** A search of a report's custom filter, with the query parameter it built. */
public class SearchEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ReportQueryParam repotParam;

	public SearchEvent(Object source, ReportQueryParam repotParam) {
		super(source);
		this.repotParam = repotParam;
	}

	public ReportQueryParam getRepotParam() {
		return repotParam;
	}
}
