// Stand-in for the platform's TimeZoneLocationEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

public class TimeZoneLocationEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String timeZone;

	public TimeZoneLocationEvent(Object source, String timeZone) {
		super(source);
		this.timeZone = timeZone;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
