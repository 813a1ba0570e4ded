// Stand-in for the platform's TimeService: plain; only the members this project calls.
package kd.bos.service;

import java.util.Date;

public class TimeService implements ITimeService {

	public Date now() {
		return new Date();
	}

	public Date getCurrentSystemTime() {
		return new Date();
	}
}
