// Stand-in for the platform's Tuple: plain; only the members this project calls.
package kd.bos.dataentity;

import java.io.Serializable;

public class Tuple<T1, T2> implements Serializable {
	private static final long serialVersionUID = 1L;

	public T1 item1;
	public T2 item2;

	public Tuple(T1 item1, T2 item2) {
		this.item1 = item1;
		this.item2 = item2;
	}
}
