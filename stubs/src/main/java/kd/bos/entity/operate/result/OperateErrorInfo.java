// Stand-in for the platform's OperateErrorInfo: plain; only the members this project calls.
package kd.bos.entity.operate.result;

import java.io.Serializable;

import kd.bos.entity.validate.ErrorLevel;

/** An error of an operation: its message, level and the primary key it concerns. */
public class OperateErrorInfo implements IOperateInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	private ErrorLevel level;
	private Object pkValue;

	public OperateErrorInfo() {
	}

	public OperateErrorInfo(String message, ErrorLevel level, Object pkValue) {
		this.message = message;
		this.level = level;
		this.pkValue = pkValue;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ErrorLevel getLevel() {
		return level;
	}

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}

	public Object getPkValue() {
		return pkValue;
	}

	public void setPkValue(Object pkValue) {
		this.pkValue = pkValue;
	}
}
