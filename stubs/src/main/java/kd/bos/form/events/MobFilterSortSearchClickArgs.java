// Stand-in for the platform's MobFilterSortSearchClickArgs: plain; only the members this project calls.
package kd.bos.form.events;

import kd.bos.form.control.events.SearchClickEvent;

public class MobFilterSortSearchClickArgs {
	private final SearchClickEvent searchClickEvent;

	public MobFilterSortSearchClickArgs(SearchClickEvent searchClickEvent) {
		this.searchClickEvent = searchClickEvent;
	}
}
