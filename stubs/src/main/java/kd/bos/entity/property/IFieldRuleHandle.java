// Stand-in for the platform's IFieldRuleHandle: plain; only the members this project calls.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.rule.AbstractRule;

/** A property that carries its own field rules. */
public interface IFieldRuleHandle {

	List<AbstractRule> getFieldRules(FieldRuleArgs args);
}
