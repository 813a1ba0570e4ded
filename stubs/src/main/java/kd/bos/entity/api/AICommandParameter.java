// Stand-in for the platform's AICommandParameter: plain; only the members this project calls.
package kd.bos.entity.api;

import java.io.Serializable;
import java.util.Map;

/** The parameters of an AI command. */
public class AICommandParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> para;

	public Map<String, Object> getPara() {
		return para;
	}

	public void setPara(Map<String, Object> para) {
		this.para = para;
	}
}
