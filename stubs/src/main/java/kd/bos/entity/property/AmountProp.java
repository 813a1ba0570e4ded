// Stand-in for the platform's AmountProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
	private static final long serialVersionUID = 1L;
}
