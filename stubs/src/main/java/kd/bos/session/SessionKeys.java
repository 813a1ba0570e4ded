// Stand-in for the platform's SessionKeys: plain; only the members this project calls.
package kd.bos.session;

public class SessionKeys {

	private SessionKeys() {
	}

	/** The name of the global session cookie of a tenant's account. */
	public static String getGlobalCookieSessionkey(String tenantId, String accountId) {
		return "KERSESSIONID_" + tenantId + "_" + accountId;
	}
}
