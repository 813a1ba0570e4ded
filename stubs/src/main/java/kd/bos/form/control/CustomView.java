// Stand-in for the platform's CustomView: plain; only the members this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;

/** A custom view a list plugin adds next to the list grid. */
public class CustomView extends Container {

	public CustomView() {
	}

	public CustomView(String key) {
		super(key);
	}

	/** The view as sent to the client: its key and the keys of its items. */
	public Map<String, Object> getSerCustomView() {
		List<String> itemKeys = new ArrayList<>();
		for (Control item : getItems()) {
			itemKeys.add(item.getKey());
		}
		Map<String, Object> ser = new HashMap<>();
		ser.put("key", getKey());
		ser.put("items", itemKeys);
		return ser;
	}
}
