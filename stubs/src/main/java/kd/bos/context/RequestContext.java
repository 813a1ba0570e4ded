// Stand-in for the platform's RequestContext: plain; only the members this project calls.
package kd.bos.context;

import kd.bos.lang.Lang;

/** The current request's user, account, tenant and session; the host creates one and sets it for its thread. */
public class RequestContext {

	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

	private String userId;
	private String userName;
	private String userOpenId;
	private String accountId;
	private String tenantId;
	private long orgId;
	private Lang lang;
	private String globalSessionId;
	private String traceId;
	private String client;
	private String loginIP;
	private String loginTime;
	private String clientFullContextPath;
	private String debugInfo;

	/** The context of the current thread (null when none was set). */
	public static RequestContext get() {
		return CURRENT.get();
	}

	/** Sets (or clears, with null) the context of the current thread. */
	public static void set(RequestContext context) {
		if (context == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(context);
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The user id as a number (0 when no user is set). */
	public long getCurrUserId() {
		return userId == null || userId.isEmpty() ? 0L : Long.parseLong(userId);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserOpenId() {
		return userOpenId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	/** The request language; zh_CN when none was set. */
	public Lang getLang() {
		return lang == null ? Lang.zh_CN : lang;
	}

	public String getGlobalSessionId() {
		return globalSessionId;
	}

	public void setGlobalSessionId(String globalSessionId) {
		this.globalSessionId = globalSessionId;
	}

	public String getTraceId() {
		return traceId;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getClientFullContextPath() {
		return clientFullContextPath;
	}

	public String getDebugInfo() {
		return debugInfo;
	}
}
