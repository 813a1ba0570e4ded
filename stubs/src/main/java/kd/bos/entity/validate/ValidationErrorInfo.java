// Stand-in for the platform's ValidationErrorInfo: plain; only the members this project calls.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

/** A validation error: an operate error with the code of the failed check. */
public class ValidationErrorInfo extends OperateErrorInfo {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public ValidationErrorInfo() {
	}

	public ValidationErrorInfo(String errorCode, String message, ErrorLevel level, Object pkValue) {
		super(message, level, pkValue);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
