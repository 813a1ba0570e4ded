// Stand-in for the platform's ColumnStyle: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;

/** Display style of a report column. */
public class ColumnStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String backColor;

	public String getBackColor() {
		return backColor;
	}
}
