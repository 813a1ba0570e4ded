// Stand-in for the platform's DateTimeReportColumn: plain; only the members this project calls.
package kd.bos.entity.report;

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
}
