/*
 * Contract for report operations: a caller sets the view, then asks for an OperateOption for a
 * key.
 */
package kd.bos.mvc.report.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.mvc.report.ReportView;

/**
 * 报表中的一些操作，eg:配置列<br/><br/>
 * 
 */
public interface IReportOperation {

	public OperateOption invokeOperation(String operationKey);
	
	void setReportView(ReportView view);

}
