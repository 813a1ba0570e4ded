// Stand-in for the platform's IOperationResult: plain; only the members this project calls.
package kd.bos.entity.operate;

import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

/** The outcome of an operation. */
public interface IOperationResult {

	boolean isSuccess();

	String getMessage();

	List<Object> getSuccessPkIds();

	List<IOperateInfo> getAllErrorOrValidateInfo();
}
