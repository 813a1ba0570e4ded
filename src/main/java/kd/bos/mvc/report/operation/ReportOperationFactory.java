/*
 * Maps operation keys to new operation objects. The static table is filled once when the class
 * loads, and each lookup builds a new instance.
 */
package kd.bos.mvc.report.operation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * 报表操作工厂方法<br/><br/>
 * 
 */
public class ReportOperationFactory {

	/**
	 * One new instance per call, so setReportView on one never reaches another caller.
	 */
	private static Map<String, Supplier<IReportOperation>> map = new HashMap<String, Supplier<IReportOperation>>();

	static {
		map.put("configurereport", ConfigureReportOperation::new);
		map.put("reportmultifieldsort", ReportMultiFieldSortOperation::new);
	}

	private ReportOperationFactory() {
		throw new IllegalStateException("ReportOperationFactory Utility class");
	}

	public static IReportOperation getReportOperation(String operationKey) {
		Supplier<IReportOperation> supplier = map.get(operationKey);
		// Keys match exactly. An unknown or null key yields DefaultReportOperation, whose
		// invokeOperation returns null.
		return supplier == null ? new DefaultReportOperation() : supplier.get();
	}
}
