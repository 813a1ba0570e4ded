// Stand-in for the platform's BigIntProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	public BigIntProp() {
		setPropertyType(Long.class);
		setDbType(java.sql.Types.BIGINT);
		setDefaultValue(0L);
	}
}
