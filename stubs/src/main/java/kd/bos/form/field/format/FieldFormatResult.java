// Stand-in for the platform's FieldFormatResult: plain; only the members this project calls.
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.List;

/** The outcome of formatting one cell: its formatted value, whether the row is dropped, and keys shown without a link. */
public class FieldFormatResult {
	private Object formatFieldData;
	private boolean cancelRender;
	private final List<String> noLinkKey = new ArrayList<>();

	public Object getFormatFieldData() {
		return formatFieldData;
	}

	public void setFormatFieldData(Object formatFieldData) {
		this.formatFieldData = formatFieldData;
	}

	public boolean isCancelRender() {
		return cancelRender;
	}

	public List<String> getNoLinkKey() {
		return noLinkKey;
	}
}
