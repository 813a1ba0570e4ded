// Stand-in for the platform's EnableCustomSumEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

/** Asks plugins whether the list allows custom sums (allowed unless a plugin refuses). */
public class EnableCustomSumEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private boolean enableCustomSum = true;

	public EnableCustomSumEvent(Object source) {
		super(source);
	}

	public boolean isEnableCustomSum() {
		return enableCustomSum;
	}

	public void setEnableCustomSum(boolean enableCustomSum) {
		this.enableCustomSum = enableCustomSum;
	}
}
