// Stand-in for the platform's MobFormViewPluginProxy: plain; only the members this project calls.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.TimeZoneLocationEvent;

/** The plugin proxy of mobile form views: adds the mobile events. */
public class MobFormViewPluginProxy extends FormViewPluginProxy {

	public void fireMobileUpload(UploadEvent e) {
		forEachPlugin(p -> p.mobileUpload(e));
	}

	public void fireLocate(LocateEvent e) {
		forEachPlugin(p -> p.locate(e));
	}

	public void fireTimeZoneLocate(TimeZoneLocationEvent e) {
		forEachPlugin(p -> p.timeZoneLocate(e));
	}

	public void fireRefreshData() {
		forEachPlugin(IFormPlugin::refreshData);
	}

	public void fireAfterMobilePageClose(EventObject e) {
		forEachPlugin(p -> p.afterMobilePageClose(e));
	}
}
