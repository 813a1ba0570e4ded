// Stand-in for the platform's LongProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class LongProp extends PKFieldProp {
	private static final long serialVersionUID = 1L;

	public LongProp() {
		setPropertyType(Long.class);
		setDbType(java.sql.Types.BIGINT);
		setDefaultValue(0L);
	}
}
