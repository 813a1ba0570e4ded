// Stand-in for the platform's AccountUtils: plain; only the members this project calls.
package kd.bos.dc.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dc.api.model.Account;
import kd.bos.tenant.TenantInfo;

/** Tenants and accounts, as the host registers them with {@link #register}. */
public class AccountUtils {

	private static final Map<String, TenantInfo> TENANTS = new ConcurrentHashMap<>();
	private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();

	private AccountUtils() {
	}

	/** Registers an account of a tenant. */
	public static void register(TenantInfo tenant, Account account) {
		TENANTS.put(tenant.getId(), tenant);
		ACCOUNTS.put(account.getAccountId(), account);
	}

	/** The tenant (null when unknown). */
	public static TenantInfo getTenantByid(String tenantId) {
		return tenantId == null ? null : TENANTS.get(tenantId);
	}

	/** The account (null when unknown). */
	public static Account getAccountById(String accountId) {
		return accountId == null ? null : ACCOUNTS.get(accountId);
	}
}
