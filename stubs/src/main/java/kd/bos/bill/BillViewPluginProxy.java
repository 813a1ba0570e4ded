// Stand-in for the platform's BillViewPluginProxy: plain; only the members this project calls.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.FormViewPluginProxy;

/** The plugin proxy of bill views: adds the bill events (and those of mobile bill pages). */
public class BillViewPluginProxy extends FormViewPluginProxy {

	public void fireAfterLoadData(EventObject e) {
		forEachPlugin(p -> p.afterLoadData(e));
	}

	public void fireLocate(LocateEvent e) {
		forEachPlugin(p -> p.locate(e));
	}

	public void fireTimeZoneLocate(TimeZoneLocationEvent e) {
		forEachPlugin(p -> p.timeZoneLocate(e));
	}

	public void fireAfterMobilePageClose(EventObject e) {
		forEachPlugin(p -> p.afterMobilePageClose(e));
	}
}
