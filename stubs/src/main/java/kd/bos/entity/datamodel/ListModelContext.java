// Stand-in for the platform's ListModelContext: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What a list model needs to know about its page and query. */
public class ListModelContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String rootPageId;
	private QueryType exportQueryType;
	private boolean defaultOrderByForce;
	private BillListConfig billListConfig = new BillListConfig();
	private boolean asyncSum;
	private List<String> mulCurrencyFields = new ArrayList<>();
	private Long mainOrgId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getRootPageId() {
		return rootPageId;
	}

	public void setRootPageId(String rootPageId) {
		this.rootPageId = rootPageId;
	}

	public QueryType getExportQueryType() {
		return exportQueryType;
	}

	public boolean isDefaultOrderByForce() {
		return defaultOrderByForce;
	}

	public void setDefaultOrderByForce(boolean defaultOrderByForce) {
		this.defaultOrderByForce = defaultOrderByForce;
	}

	public BillListConfig getBillListConfig() {
		return billListConfig;
	}

	public boolean isAsyncSum() {
		return asyncSum;
	}

	public void setAsyncSum(boolean asyncSum) {
		this.asyncSum = asyncSum;
	}

	/** Amount fields summed per currency. */
	public List<String> getMulCurrencyFields() {
		return mulCurrencyFields;
	}

	public void setMulCurrencyFields(List<String> mulCurrencyFields) {
		this.mulCurrencyFields = mulCurrencyFields;
	}

	public Long getMainOrgId() {
		return mainOrgId;
	}

	public void setMainOrgId(Long mainOrgId) {
		this.mainOrgId = mainOrgId;
	}
}
