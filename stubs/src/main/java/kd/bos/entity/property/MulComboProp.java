// Stand-in for the platform's MulComboProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
	private static final long serialVersionUID = 1L;
}
