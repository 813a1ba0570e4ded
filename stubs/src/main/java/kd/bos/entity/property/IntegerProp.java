// Stand-in for the platform's IntegerProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	public IntegerProp() {
		setPropertyType(Integer.class);
		setDbType(java.sql.Types.INTEGER);
		setDefaultValue(0);
	}
}
