// Stand-in for the platform's ValidataErrorCode: plain; only the members this project calls.
package kd.bos.entity.validate;

/** Codes of validation errors. */
public enum ValidataErrorCode {
	AttTimeout("AttTimeout");

	private final String code;

	ValidataErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
