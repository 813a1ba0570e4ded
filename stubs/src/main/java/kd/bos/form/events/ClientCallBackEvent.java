// Stand-in for the platform's ClientCallBackEvent: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.Map;

public class ClientCallBackEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final Map<String, Object> parameter;

	public ClientCallBackEvent(Object source, String name) {
		this(source, name, null);
	}

	public ClientCallBackEvent(Object source, String name, Map<String, Object> parameter) {
		super(source);
		this.name = name;
		this.parameter = parameter;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getParameter() {
		return parameter;
	}
}
