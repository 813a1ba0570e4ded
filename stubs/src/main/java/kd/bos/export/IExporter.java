// Stand-in for the platform's IExporter: plain; only the members this project calls.
package kd.bos.export;

import java.util.List;
import java.util.Map;

import kd.bos.entity.list.QueryResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.list.IListColumn;
import kd.bos.permission.api.FieldControlRules;

/** Exports grid columns and data to a file and returns its download URL. */
public interface IExporter<T> {

	/** Exports one page of list data; an exporter that does not support list data returns null. */
	default String export(FieldControlRules fieldControlRules, String formId, List<IListColumn> columns,
			QueryResult queryResult, Map<String, Object> columnSetting, PaperSetting paperSetting) {
		return null;
	}
}
