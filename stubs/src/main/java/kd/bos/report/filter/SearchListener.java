// Stand-in for the platform's SearchListener: plain; only the members this project calls.
package kd.bos.report.filter;

import kd.bos.report.events.SearchEvent;

/** Told when a report's custom filter searches. */
public interface SearchListener {

	void search(SearchEvent evt);
}
