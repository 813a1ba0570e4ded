// Stand-in for the platform's PackageDataEvent: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/** One list cell being packaged: its row, its column key and the formatted value (replaceable). */
public class PackageDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final DynamicObject rowData;
	private final String colKey;
	private Object formatValue;

	public PackageDataEvent(Object source, DynamicObject rowData, String colKey, Object formatValue) {
		super(source);
		this.rowData = rowData;
		this.colKey = colKey;
		this.formatValue = formatValue;
	}

	public DynamicObject getRowData() {
		return rowData;
	}

	public String getColKey() {
		return colKey;
	}

	public Object getFormatValue() {
		return formatValue;
	}

	public void setFormatValue(Object formatValue) {
		this.formatValue = formatValue;
	}
}
