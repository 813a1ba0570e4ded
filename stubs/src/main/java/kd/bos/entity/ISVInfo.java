// Stand-in for the platform's ISVInfo: plain; only the members this project calls.
package kd.bos.entity;

import java.io.Serializable;

/** The current independent software vendor. */
public class ISVInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public ISVInfo() {
	}

	public ISVInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
