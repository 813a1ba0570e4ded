// Stand-in for the platform's PaperSetting: plain; only the members this project calls.
package kd.bos.entity.print;

import java.io.Serializable;

/** Paper settings of a print or PDF export, posted by the client. */
public class PaperSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
