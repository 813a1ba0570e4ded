// Stand-in for the platform's PackageDataEvent: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/** One list cell being packaged: its row and the formatted value. */
public class PackageDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final DynamicObject rowData;
	private final Object formatValue;

	public PackageDataEvent(Object source, DynamicObject rowData, String colKey, Object formatValue) {
		super(source);
		this.rowData = rowData;
		this.formatValue = formatValue;
	}

	public DynamicObject getRowData() {
		return rowData;
	}

	public Object getFormatValue() {
		return formatValue;
	}
}
