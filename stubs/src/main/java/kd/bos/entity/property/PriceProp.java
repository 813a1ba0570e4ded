// Stand-in for the platform's PriceProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class PriceProp extends AmountProp {
	private static final long serialVersionUID = 1L;
}
