package kd.bos.mvc.report.operation;

import java.util.HashMap;
import java.util.Map;

/**
 * 报表操作工厂方法<br/><br/>
 * 
 */
public class ReportOperationFactory {

	/**
	 * Shared single instances per key: setReportView on one overwrites the view for every caller,
	 * so concurrent use of the same key shares state.
	 */
	private static Map<String, IReportOperation> map = new HashMap<String, IReportOperation>();

	static {
		map.put("configurereport", new ConfigureReportOperation());
		map.put("reportmultifieldsort", new ReportMultiFieldSortOperation());
	}

	private ReportOperationFactory() {
		throw new IllegalStateException("ReportOperationFactory Utility class");
	}

	/**
	 * Unknown or null keys get a fresh DefaultReportOperation rather than null.
	 */
	public static IReportOperation getReportOperation(String operationKey) {
		IReportOperation operation = map.get(operationKey);
		if (operation == null) {
			operation = new DefaultReportOperation();
		}
		return operation;
	}
}
