// Stand-in for the platform's MulBasedataReportColumn: plain; only the members this project calls.
package kd.bos.entity.report;

/** A multi-select basedata column. */
public class MulBasedataReportColumn extends ReportColumn {

	private static final long serialVersionUID = 1L;
}
