// Stand-in for the platform's OperateOption: plain; only the members this project calls.
package kd.bos.dataentity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Options of an operation: a map of named string variables. */
public class OperateOption implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> variables = new HashMap<>();

	public static OperateOption create() {
		return new OperateOption();
	}

	public void setVariableValue(String name, String value) {
		variables.put(name, value);
	}

	public String getVariableValue(String name) {
		return variables.get(name);
	}

	public String getVariableValue(String name, String defaultValue) {
		return variables.containsKey(name) ? variables.get(name) : defaultValue;
	}

	public boolean containsVariable(String name) {
		return variables.containsKey(name);
	}

	public Map<String, String> getVariables() {
		return variables;
	}
}
