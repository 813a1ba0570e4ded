// Stand-in for the platform's SumDataLoadOnFirstSetEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

public class SumDataLoadOnFirstSetEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private boolean sumDataLoadOnFirst;

	public SumDataLoadOnFirstSetEvent(Object source) {
		super(source);
	}

	public boolean isSumDataLoadOnFirst() {
		return sumDataLoadOnFirst;
	}

	public void setSumDataLoadOnFirst(boolean sumDataLoadOnFirst) {
		this.sumDataLoadOnFirst = sumDataLoadOnFirst;
	}
}
