// Stand-in for the platform's AppParam: plain; only the members this project calls.
package kd.bos.entity.param;

import java.io.Serializable;

/** Identifies the parameters of an application: app, view type and org. */
public class AppParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String viewType;
	private Long orgId;

	public AppParam() {
	}

	public AppParam(String appId, String viewType, Long orgId, Long actBookId) {
		this.appId = appId;
		this.viewType = viewType;
		this.orgId = orgId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
}
