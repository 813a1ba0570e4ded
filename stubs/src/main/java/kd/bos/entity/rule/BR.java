// Stand-in for the platform's BR: plain; only the members this project calls.
package kd.bos.entity.rule;

/** A business rule of a form; ruleType names its kind (for example "KFlowRule"). */
public class BR extends AbstractRule {

	private static final long serialVersionUID = 1L;

	private String ruleType;

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
}
