// Stand-in for the platform's MobFilterSort: plain; only the members this project calls.
package kd.bos.filter.mcontrol;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterContainer;
import kd.bos.form.BindingContext;

/** The filter-and-sort panel of a mobile list: a filter container that also tells its own init listeners. */
public class MobFilterSort extends FilterContainer {

	private final List<MobFilterSortInitListener> mobFilterSortInitListeners = new ArrayList<>();

	public void addMobFilterSortInitListener(MobFilterSortInitListener listener) {
		mobFilterSortInitListeners.add(listener);
	}

	@Override
	public void bindData(BindingContext bindingContext) {
		MobFilterSortInitEvent evt = new MobFilterSortInitEvent(this, getFilterColumns());
		for (MobFilterSortInitListener listener : new ArrayList<>(mobFilterSortInitListeners)) {
			listener.mobFilterSortInit(evt);
		}
		super.bindData(bindingContext);
	}
}
