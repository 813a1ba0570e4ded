/*
 * Builds data for a multi-field sort dialog. It serializes every sort-and-filter column of the
 * report list to Base64 and packs it, with the entity id and list key, into an OperateOption.
 */
package kd.bos.mvc.report.operation;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;

/**
 * 多字段排序操作, 对报表的排序操作具体实现逻辑<br/><br/>
 * 
 */
public class ReportMultiFieldSortOperation extends ReportOpertion {

	@SuppressWarnings("unchecked")
	@Override
	public OperateOption invokeOperation(String operationKey) {

		ReportList reportList = this.view.getReportList();
		if (reportList == null) {
			return null;
		}
		// Null is returned when the list is absent or has no columns, so callers then get no
		// option.
		List<SortAndFilterEvent> columns = reportList.getAllColumns();
		if (columns.isEmpty()) {
			return null;
		}
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("entityId", view.getEntityId());
		operateOption.setVariableValue("controlKey", reportList.getKey());
		operateOption.setVariableValue("reportcolumns", SerializationUtils.serializeToBase64(columns));

		return operateOption;
	}
}
