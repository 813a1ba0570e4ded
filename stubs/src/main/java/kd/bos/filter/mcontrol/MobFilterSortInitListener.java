// Stand-in for the platform's MobFilterSortInitListener: plain; only the members this project calls.
package kd.bos.filter.mcontrol;

/** Told when a mobile filter-sort panel initialises. */
@FunctionalInterface
public interface MobFilterSortInitListener {

	void mobFilterSortInit(MobFilterSortInitEvent evt);
}
