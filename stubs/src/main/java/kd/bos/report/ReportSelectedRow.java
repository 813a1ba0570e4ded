// Stand-in for the platform's ReportSelectedRow: plain; only the members this project calls.
package kd.bos.report;

import java.io.Serializable;

/** The row of a left list a right-list query is for. */
public class ReportSelectedRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ctrlId;
	private int rowIndex;

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	/** 0-based. */
	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
}
