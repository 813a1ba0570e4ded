// Stand-in for the platform's Plugin: plain; only the members this project calls.
package kd.bos.entity.plugin;

import java.io.Serializable;

/** A plugin registered on a form: its class name and type (1 = script). */
public class Plugin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String className;
	private int type;

	public Plugin() {
	}

	public Plugin(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
