// Stand-in for the platform's AfterMobileListPushDownRefreshEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterMobileListPushDownRefreshEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public AfterMobileListPushDownRefreshEvent(Object source) {
		super(source);
	}
}
