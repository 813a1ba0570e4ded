// Stand-in for the platform's SortAndFilterEvent: plain; only the members this project calls.
package kd.bos.report.events;

import java.io.Serializable;

import kd.bos.entity.report.ReportColumn;

/** A report column offered for multi-field sorting (its key and caption). */
public class SortAndFilterEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String columnName;
	private final String caption;

	public SortAndFilterEvent(ReportColumn column) {
		this.columnName = column.getFieldKey();
		this.caption = column.getCaption() == null ? column.getFieldKey() : column.getCaption().toString();
	}

	public String getCaption() {
		return caption;
	}
}
