// Stand-in for the platform's MobListViewPluginProxy: plain; only the members this project calls.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.bill.events.LocateEvent;
import kd.bos.filter.BeforeFilterF7SelectEvent;
import kd.bos.form.control.events.MobileSearchInitEvent;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.MobFilterSortSearchClickArgs;

/** The plugin proxy of a mobile list page. */
public class MobListViewPluginProxy extends AbstractListViewPluginProxy {

	public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent e) {
		fireListPlugins(p -> p.afterPushDownRefresh(e));
	}

	public void fireAfterMobilePageClose(EventObject e) {
		fireListPlugins(p -> p.afterMobilePageClose(e));
	}

	public void fireLocate(LocateEvent e) {
		fireListPlugins(p -> p.locate(e));
	}

	public void fireMobFilterSortInit(MobFilterSortInitArgs args) {
		fireListPlugins(p -> p.mobFilterSortInit(args));
	}

	public void fireMobFilterSortSearchClick(MobFilterSortSearchClickArgs args) {
		fireListPlugins(p -> p.mobFilterSortSearchClick(args));
	}

	public void fireMobFilterSortAfterSearchClick(MobFilterSortSearchClickArgs args) {
		fireListPlugins(p -> p.mobFilterSortAfterSearchClick(args));
	}

	public void fireMobileSearchInit(MobileSearchInitEvent e) {
		fireListPlugins(p -> p.mobileSearchInit(e));
	}

	public void fireMobileSearchFocus() {
		fireListPlugins(IListPlugin::mobileSearchFocus);
	}

	public void fireMobileSearchTextChange(MobileSearchTextChangeEvent e) {
		fireListPlugins(p -> p.mobileSearchTextChange(e));
	}

	public void fireMobFilterSortBeforeF7Select(BeforeFilterF7SelectEvent e) {
		fireListPlugins(p -> p.mobFilterSortBeforeF7Select(e));
	}
}
