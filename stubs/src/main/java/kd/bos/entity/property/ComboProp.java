// Stand-in for the platform's ComboProp: plain; only the members this project calls.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

public class ComboProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	private List<ComboItem> comboItems = new ArrayList<>();

	public ComboProp() {
		setPropertyType(String.class);
	}

	public List<ComboItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems == null ? new ArrayList<>() : comboItems;
	}

	/** The display name of the item with this stored value; the value itself when no item has it. */
	public String getItemByName(String value) {
		for (ComboItem item : comboItems) {
			if (item.getValue() != null && item.getValue().equals(value)) {
				return item.getName() == null ? null : item.getName().toString();
			}
		}
		return value;
	}
}
