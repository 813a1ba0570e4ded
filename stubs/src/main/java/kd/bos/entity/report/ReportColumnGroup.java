// Stand-in for the platform's ReportColumnGroup: plain; only the members this project calls.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.IColumnGroup;

/** A header group over child columns (or groups). */
public class ReportColumnGroup extends AbstractReportColumn implements IColumnGroup {

	private static final long serialVersionUID = 1L;

	private String fieldKey;
	private boolean merge;
	private String tableHeaderCellBackColor;
	private final List<AbstractReportColumn> children = new ArrayList<>();

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	/** True when the children share the group's header row. */
	public boolean isMerge() {
		return merge;
	}

	public String getTableHeaderCellBackColor() {
		return tableHeaderCellBackColor;
	}

	public List<AbstractReportColumn> getChildren() {
		return children;
	}
}
