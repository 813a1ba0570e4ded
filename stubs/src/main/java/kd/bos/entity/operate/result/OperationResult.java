// Stand-in for the platform's OperationResult: plain; only the members this project calls.
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.IOperationResult;

/** The outcome of an operation: success flag, message, succeeded primary keys and the error infos. */
public class OperationResult implements IOperationResult, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success = true;
	private String message;
	private List<Object> successPkIds = new ArrayList<>();
	private List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();

	public OperationResult() {
	}

	@Override
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** The live list of succeeded primary keys. */
	@Override
	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void setSuccessPkIds(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}

	/** The live list of error and validation infos. */
	@Override
	public List<IOperateInfo> getAllErrorOrValidateInfo() {
		return allErrorOrValidateInfo;
	}

	public void addErrorInfo(IOperateInfo info) {
		allErrorOrValidateInfo.add(info);
	}
}
