// Stand-in for the platform's RowCellStyle: plain; only the members this project calls.
package kd.bos.entity;

import java.io.Serializable;

/** Colours (spreadsheet colour indexes) of one row, by its sequence number, in an export. */
public class RowCellStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	private int row;
	private Short foreGroundColor;
	private Short fondColor;

	public RowCellStyle() {
	}

	public RowCellStyle(int row, Short foreGroundColor, Short fondColor) {
		this.row = row;
		this.foreGroundColor = foreGroundColor;
		this.fondColor = fondColor;
	}

	public int getRow() {
		return row;
	}

	/** Background colour. */
	public Short getForeGroundColor() {
		return foreGroundColor;
	}

	/** Font colour. */
	public Short getFondColor() {
		return fondColor;
	}
}
