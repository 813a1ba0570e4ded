// Stand-in for the platform's DateTimeProp: plain; only the members this project calls.
package kd.bos.entity.property;

/** A date-time field; relateOrg names the org field whose time zone applies. */
public class DateTimeProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	private String relateOrg;

	public DateTimeProp() {
		setPropertyType(java.util.Date.class);
		setDbType(java.sql.Types.TIMESTAMP);
	}

	public String getRelateOrg() {
		return relateOrg;
	}
}
