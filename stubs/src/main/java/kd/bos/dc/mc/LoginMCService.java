// Stand-in for the platform's LoginMCService: plain; only the members this project calls.
package kd.bos.dc.mc;

import kd.bos.mc.webclient.WebClientFiles;

/** The management centre: not connected, so it holds no data for any tenant. */
public class LoginMCService {

	public static LoginMCService create() {
		return new LoginMCService();
	}

	/** A tenant's management-centre data under the key: none. */
	public String getMCData(String tenantId, String key) {
		return null;
	}

	/** A tenant's web client files: none. */
	public WebClientFiles getWebClientFiles(String tenantId, String key) {
		return null;
	}
}
