// Stand-in for the platform's CloseCallBack: plain; only the members this project calls.
package kd.bos.form;

/** Who is called back when a child form closes: a class (plugin) and/or a control, with an action id. */
public class CloseCallBack {
	private String className;
	private String actionId;
	private String controlKey;

	public CloseCallBack() {
	}

	public CloseCallBack(String className, String actionId) {
		this.className = className;
		this.actionId = actionId;
	}

	public String getClassName() {
		return className;
	}

	public String getActionId() {
		return actionId;
	}

	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}
}
