// Stand-in for the platform's MulComboReportColumn: plain; only the members this project calls.
package kd.bos.entity.report;

/** A multi-select drop-down column. */
public class MulComboReportColumn extends ComboReportColumn {

	private static final long serialVersionUID = 1L;
}
