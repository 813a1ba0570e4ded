// Stand-in for the platform's ErrorPageCode: plain; only the members this project calls.
package kd.bos.exception;

public class ErrorPageCode {

	public static final String ERROR_403 = "403";

	private ErrorPageCode() {
	}
}
