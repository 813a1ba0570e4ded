// Stand-in for the platform's FilterContainerInitArgs: plain; only the members this project calls.
package kd.bos.form.events;

import kd.bos.form.control.events.FilterContainerInitEvent;

public class FilterContainerInitArgs {
	private final FilterContainerInitEvent filterContainerInitEvent;

	public FilterContainerInitArgs(FilterContainerInitEvent filterContainerInitEvent) {
		this.filterContainerInitEvent = filterContainerInitEvent;
	}
}
