// Stand-in for the platform's CtsyFormShowParameter: plain; only the members this project calls.
package kd.bos.form;

/** The show parameter of a form page that belongs to another tenant. */
public class CtsyFormShowParameter extends FormShowParameter implements ICtsyShowParameter {
	private String tenantCode;
	private String accountId;

	public CtsyFormShowParameter() {
	}

	public CtsyFormShowParameter(String tenantCode, String accountId, String formId) {
		this.tenantCode = tenantCode;
		this.accountId = accountId;
		setFormId(formId);
	}

	@Override
	public String getTenantCode() {
		return tenantCode;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}
}
