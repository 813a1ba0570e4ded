// Stand-in for the platform's LocateEvent: plain; only the members this project calls.
package kd.bos.bill.events;

import java.util.EventObject;

import kd.bos.entity.MobLocation;

public class LocateEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final transient MobLocation location;

	public LocateEvent(Object source, MobLocation location) {
		super(source);
		this.location = location;
	}

	public MobLocation getLocation() {
		return location;
	}
}
