// Stand-in for the platform's ProgressBar: plain; only the members this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

/** A progress bar: start/stop are sent to the client; the client's poll (method "onProgress") asks the listeners for the percentage. */
public class ProgressBar extends Control {
	private final List<ProgresssListener> progressListeners = new ArrayList<>();

	public ProgressBar() {
	}

	public ProgressBar(String key) {
		super(key);
	}

	public void addProgressListener(ProgresssListener listener) {
		progressListeners.add(listener);
	}

	public void start() {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "start");
		}
	}

	public void stop() {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "stop");
		}
	}

	/** Lets each listener set the progress, then sends it as the "percent" property. */
	public void onProgress() {
		ProgressEvent evt = new ProgressEvent(this);
		for (ProgresssListener listener : new ArrayList<>(progressListeners)) {
			listener.onProgress(evt);
		}
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.setFieldProperty(getKey(), "percent", evt.getProgress());
		}
	}
}
