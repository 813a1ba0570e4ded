/*
 * Fallback operation for unmatched keys; it does nothing and returns no option.
 */
package kd.bos.mvc.report.operation;

import kd.bos.dataentity.OperateOption;

public class DefaultReportOperation extends ReportOpertion {

	@Override
	public OperateOption invokeOperation(String operationKey) {
		return null;
	}
}
