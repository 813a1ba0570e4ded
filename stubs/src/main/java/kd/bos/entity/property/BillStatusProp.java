// Stand-in for the platform's BillStatusProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
	private static final long serialVersionUID = 1L;
}
