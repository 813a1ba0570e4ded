// Stand-in for the platform's RuleType: plain; only the members this project calls.
package kd.bos.metadata.kflow.enums;

public enum RuleType {
	KFlowRule
}
