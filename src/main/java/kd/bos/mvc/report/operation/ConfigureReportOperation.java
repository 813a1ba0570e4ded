/*
 * Prepares column-configuration data for a report list. It loads the current user's saved hide
 * flags for that list and applies them to the list's column tree at any depth. It then packs the
 * Base64-serialized columns, the entity id and the list key into an OperateOption.
 */
package kd.bos.mvc.report.operation;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * 配置报表的具体实现逻辑<br/><br/>
 * 
 */
public class ConfigureReportOperation extends ReportOpertion {

	@SuppressWarnings("unchecked")
	@Override
	public OperateOption invokeOperation(String operationKey) {

		// With no report list there is nothing to configure, so null is returned instead of an
		// option.
		ReportList reportList = this.view.getReportList();
		if (reportList == null) {
			return null;
		}
		OperateOption operateOption = OperateOption.create();
		long userId = RequestContext.get().getCurrUserId();
		// The setting key joins the entity id and the list key, so entity a with list b gives
		// a_b_reportcolumnsmap. Each list therefore keeps its own saved flags per user.
		String key = view.getEntityId() + "_" + reportList.getKey() + "_reportcolumnsmap";
		String columnsSetting = UserConfigServiceHelper.getSetting(userId, key);
		List<AbstractReportColumn> columns = reportList.getColumns();
		if (columnsSetting != null) {
			// The saved value is a Base64-serialized map from field key to hide flag. A field with
			// no entry keeps the hide state it already has.
			Map<String, Boolean> map = (Map<String, Boolean>) SerializationUtils.deSerializeFromBase64(columnsSetting);

			for (AbstractReportColumn column : columns) {
				if (column instanceof ReportColumn) {
					ReportColumn c = (ReportColumn) column;
					if (map.get(c.getFieldKey()) != null) {
						c.setHide(map.get(c.getFieldKey()));
					}
				} else if (column instanceof ReportColumnGroup) {
					ReportColumnGroup reportColumnGroup = (ReportColumnGroup) column;
					List<AbstractReportColumn> childrenList = reportColumnGroup.getChildren();
					for (AbstractReportColumn reportColumn : childrenList) {
						if (reportColumn instanceof ReportColumn) {
							ReportColumn c = (ReportColumn) reportColumn;
							if (map.get(c.getFieldKey()) != null) {
								c.setHide(map.get(c.getFieldKey()));
							}
						} else if (reportColumn instanceof ReportColumnGroup) {
							// Groups nested below the second level are handed to doMulGroup.
							doMulGroup(reportColumn, map);
						}
					}
				}
			}
		}

		// Serialization happens after the flags are applied, so the option carries the user's hide
		// states. If nothing was saved, the columns go out as the list had them.
		operateOption.setVariableValue("reportcolumns", SerializationUtils.serializeToBase64(columns));
		operateOption.setVariableValue("entityId", view.getEntityId());
		operateOption.setVariableValue("controlKey", reportList.getKey());
		return operateOption;
	}

	/**
	 * Applies saved hide flags to every leaf column under a group, recursing into nested groups so
	 * trees of any depth are covered.
	 */
	private void doMulGroup(AbstractReportColumn column, Map<String, Boolean> map) {

		ReportColumnGroup reportColumnGroup = (ReportColumnGroup) column;
		List<AbstractReportColumn> childrenList = reportColumnGroup.getChildren();
		for (AbstractReportColumn reportColumn : childrenList) {
			if (reportColumn instanceof ReportColumn) {
				ReportColumn c = (ReportColumn) reportColumn;
				if (map.get(c.getFieldKey()) != null) {
					c.setHide(map.get(c.getFieldKey()));
				}
			} else if (reportColumn instanceof ReportColumnGroup) {
				doMulGroup(reportColumn, map);
			}
		}
	}
}
