// Stand-in for the platform's FilterContainerSearchClickArgs: plain; only the members this project calls.
package kd.bos.form.events;

import kd.bos.form.control.events.SearchClickEvent;

public class FilterContainerSearchClickArgs {
	private final SearchClickEvent searchClickEvent;

	public FilterContainerSearchClickArgs(SearchClickEvent searchClickEvent) {
		this.searchClickEvent = searchClickEvent;
	}
}
