// Stand-in for the platform's DateProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
	private static final long serialVersionUID = 1L;
}
