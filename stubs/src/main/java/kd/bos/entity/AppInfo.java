// Stand-in for the platform's AppInfo: plain; only the members this project calls.
package kd.bos.entity;

import java.io.Serializable;

/** An application: its id and its number. */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String number;

	public AppInfo() {
	}

	public AppInfo(String id, String number) {
		this.id = id;
		this.number = number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
