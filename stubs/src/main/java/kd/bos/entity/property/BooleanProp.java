// Stand-in for the platform's BooleanProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	public BooleanProp() {
		setPropertyType(Boolean.class);
		setDbType(java.sql.Types.CHAR);
		setDefaultValue(Boolean.FALSE);
	}
}
