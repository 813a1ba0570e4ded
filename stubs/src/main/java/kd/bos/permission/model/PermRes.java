// Stand-in for the platform's PermRes: plain; only the members this project calls.
package kd.bos.permission.model;

/** A permission service answer carrying its data. */
public class PermRes<T> {

	private final T data;

	public PermRes(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
