// Stand-in for the platform's ComboItem: plain; only the members this project calls.
package kd.bos.entity.property;

import java.io.Serializable;
import kd.bos.dataentity.entity.LocaleString;

/** An item of a combo field: stored value and display name. */
public class ComboItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String value;
	private LocaleString name;

	public ComboItem() {
	}

	public ComboItem(String value, LocaleString name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
