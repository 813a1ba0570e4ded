// Stand-in for the platform's CtsyListShowParameter: plain; only the members this project calls.
package kd.bos.list;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.ICtsyShowParameter;

/** What a list page of another tenant is opened with. */
public class CtsyListShowParameter extends ListShowParameter implements ICtsyShowParameter {
	/** Shared cache: page id opened for another tenant -> the local page it was opened from. */
	private static final Map<String, String> CTSY_PAGE_IDS = new ConcurrentHashMap<>();

	private String tenantCode;
	private String accountId;

	public CtsyListShowParameter() {
	}

	public CtsyListShowParameter(String tenantCode, String accountId, String billFormId) {
		this.tenantCode = tenantCode;
		this.accountId = accountId;
		setBillFormId(billFormId);
	}

	@Override
	public String getTenantCode() {
		return tenantCode;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	/** True when the parameter's tenant and account are the current request's. */
	public static boolean isSelfTenant(ICtsyShowParameter parameter) {
		RequestContext rc = RequestContext.get();
		if (parameter == null || rc == null) {
			return false;
		}
		return equalsText(parameter.getTenantCode(), rc.getTenantId())
				&& equalsText(parameter.getAccountId(), rc.getAccountId());
	}

	/** A fresh one-time token for a call to another tenant. */
	public static String getCtsynonce(String tenantCode, String accountId, boolean callWebApi) {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static void saveCacheCtsyPageId(String ctsyPageId, String pageId) {
		CTSY_PAGE_IDS.put(ctsyPageId, pageId);
	}

	private static boolean equalsText(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
