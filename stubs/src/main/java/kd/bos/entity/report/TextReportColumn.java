// Stand-in for the platform's TextReportColumn: plain; only the members this project calls.
package kd.bos.entity.report;

/** A text column, optionally a password. */
public class TextReportColumn extends ReportColumn {

	private static final long serialVersionUID = 1L;

	private boolean password;

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}
}
