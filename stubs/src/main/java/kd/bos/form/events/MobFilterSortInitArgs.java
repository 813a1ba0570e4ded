// Stand-in for the platform's MobFilterSortInitArgs: plain; only the members this project calls.
package kd.bos.form.events;

public class MobFilterSortInitArgs {
	private final Object mobFilterSortInitEvent;

	public MobFilterSortInitArgs(Object mobFilterSortInitEvent) {
		this.mobFilterSortInitEvent = mobFilterSortInitEvent;
	}
}
