// Stand-in for the platform's ClickListener: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Receives a control's click. */
public interface ClickListener {
	void click(EventObject evt);
}
