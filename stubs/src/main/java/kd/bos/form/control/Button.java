// Stand-in for the platform's Button: plain; only the members this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

/** A button; a click (client method "click") reaches the click listeners. */
public class Button extends Control {
	private final List<ClickListener> clickListeners = new ArrayList<>();

	public Button() {
	}

	public Button(String key) {
		super(key);
	}

	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	public void click() {
		EventObject evt = new EventObject(this);
		for (ClickListener listener : new ArrayList<>(clickListeners)) {
			listener.click(evt);
		}
	}
}
