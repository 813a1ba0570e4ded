// Stand-in for the platform's RefreshResultType: plain; only the members this project calls.
package kd.bos.form;

/** A refresh-result type as the client knows it; a holder of its value. */
public class RefreshResultType {
	private final String value;

	public RefreshResultType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
