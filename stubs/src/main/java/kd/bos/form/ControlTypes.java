// Stand-in for the platform's ControlTypes: plain; only the members this project calls.
package kd.bos.form;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

import kd.bos.form.control.Control;

/** Reads controls back from their JSON form ("@type" names the control class). */
public class ControlTypes {

	private ControlTypes() {
	}

	public static Control fromJsonString(String json) {
		if (json == null || json.isEmpty()) {
			return null;
		}
		return JSON.parseObject(json, Control.class, JSONReader.Feature.FieldBased, JSONReader.Feature.SupportAutoType);
	}
}
