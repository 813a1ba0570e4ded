// Stand-in for the platform's BinderMap: plain; only the members this project calls.
package kd.bos.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

/**
 * The form's binding map, kept as a control with the key "_bindermap_": lower-case property name
 * (with ".child" / ".delegate" suffixes) to the keys of the controls bound to it.
 */
public class BinderMap extends Control {
	private Map<String, List<String>> map = new HashMap<>();

	public BinderMap() {
		setKey("_bindermap_");
	}

	public Map<String, List<String>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<String>> map) {
		this.map = map;
	}
}
