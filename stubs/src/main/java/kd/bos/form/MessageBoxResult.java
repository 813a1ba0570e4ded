// Stand-in for the platform's MessageBoxResult: plain; only the members this project calls.
package kd.bos.form;

public enum MessageBoxResult {
	Yes, No, Cancel;

	/** The client-side value of the result: its ordinal. */
	public int getValue() {
		return ordinal();
	}
}
