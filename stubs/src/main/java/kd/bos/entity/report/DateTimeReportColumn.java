// Stand-in for the platform's DateTimeReportColumn: plain; only the members this project calls.
package kd.bos.entity.report;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.NumberFormatProvider;

/** A date/time column with its display mask. */
public class DateTimeReportColumn extends ReportColumn {

	private static final long serialVersionUID = 1L;

	private String mask;

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	/** A date value comes as its text by the mask (yyyy-MM-dd when none) and the date itself. */
	@Override
	public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		Object value = super.getValue(rowData, numberFormatProvider);
		if (value instanceof Date) {
			String pattern = mask == null || mask.isEmpty() ? "yyyy-MM-dd" : mask;
			return new Object[] { new SimpleDateFormat(pattern).format((Date) value), value };
		}
		return value;
	}
}
