// Stand-in for the platform's VarcharProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class VarcharProp extends PKFieldProp {
	private static final long serialVersionUID = 1L;

	public VarcharProp() {
		setPropertyType(String.class);
		setDbType(java.sql.Types.VARCHAR);
		setDefaultValue("");
	}
}
