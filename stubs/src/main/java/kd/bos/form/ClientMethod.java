// Stand-in for the platform's ClientMethod: plain; only the members this project calls.
package kd.bos.form;

/** A client app method name; a holder of its value. */
public class ClientMethod {
	private final String value;

	public ClientMethod(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
