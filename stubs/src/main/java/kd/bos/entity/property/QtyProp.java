// Stand-in for the platform's QtyProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {
	private static final long serialVersionUID = 1L;
}
