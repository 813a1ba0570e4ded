// Stand-in for the platform's IFormPlugin: plain; only the members this project calls.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.bill.events.LocateEvent;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.events.TimerElapsedArgs;

/**
 * A form plugin: user code the view calls at its events (through the plugin proxy). Every event method
 * has an empty default; a plugin also hears the data model's changes.
 */
public interface IFormPlugin extends IDataModelChangeListener {

	void setView(IFormView view);

	default void initialize() {
	}

	default void registerListener(EventObject e) {
	}

	default void beforeBindData(EventObject e) {
	}

	default void afterBindData(EventObject e) {
	}

	default void onGetControl(OnGetControlArgs e) {
	}

	default void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
	}

	default void clientCallBack(ClientCallBackEvent e) {
	}

	default void customEvent(CustomEventArgs e) {
	}

	default void timerElapsed(TimerElapsedArgs e) {
	}

	default void contextMenuClick(String source, String itemKey) {
	}

	default void beforeClosed(BeforeClosedEvent e) {
	}

	default void closedCallBack(ClosedCallBackEvent e) {
	}

	default void pageRelease(EventObject e) {
	}

	default void destory() {
	}

	/** Bill pages: the bill's data was loaded. */
	default void afterLoadData(EventObject e) {
	}

	/** Mobile pages: the client sent its location. */
	default void locate(LocateEvent e) {
	}

	/** Mobile pages: the client sent its time zone. */
	default void timeZoneLocate(TimeZoneLocationEvent e) {
	}

	/** Mobile pages: the client asked to refresh. */
	default void refreshData() {
	}

	/** Mobile pages: the client uploaded files. */
	default void mobileUpload(UploadEvent e) {
	}

	/** Mobile pages: the page was closed on the client. */
	default void afterMobilePageClose(EventObject e) {
	}
}
