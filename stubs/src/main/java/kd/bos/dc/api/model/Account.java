// Stand-in for the platform's Account: plain; only the members this project calls.
package kd.bos.dc.api.model;

/** A data-centre account. */
public class Account {

	private String accountId;
	private String accountName;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
