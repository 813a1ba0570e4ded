// Stand-in for the platform's IRuleCompariseon: plain; only the members this project calls.
package kd.bos.entity.rule;

import java.util.Comparator;

/** Orders the rules a container runs. */
public interface IRuleCompariseon extends Comparator<AbstractRule> {
}
