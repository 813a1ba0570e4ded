// Stand-in for the platform's BeforeBindDataListener: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

@FunctionalInterface
public interface BeforeBindDataListener {
	void beforeBindData(EventObject e);
}
