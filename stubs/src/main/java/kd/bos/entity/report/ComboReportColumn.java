// Stand-in for the platform's ComboReportColumn: plain; only the members this project calls.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.ComboItem;

/** A drop-down column with its items. */
public class ComboReportColumn extends ReportColumn {

	private static final long serialVersionUID = 1L;

	private List<ComboItem> comboItems = new ArrayList<>();

	public List<ComboItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems;
	}
}
