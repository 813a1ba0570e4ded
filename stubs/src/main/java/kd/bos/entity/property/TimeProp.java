// Stand-in for the platform's TimeProp: plain; only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

/** A time of day stored as seconds since midnight. */
public class TimeProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	public TimeProp() {
		setPropertyType(Integer.class);
		setDbType(java.sql.Types.INTEGER);
	}

	/** The row's value as "HH:mm:ss" (a non-number value is given as its text); null when empty. */
	public Object getBasePropDisplayValue(DynamicObject row) {
		Object v = getValueFast(row);
		if (v == null) {
			return null;
		}
		if (!(v instanceof Number)) {
			return v.toString();
		}
		int s = ((Number) v).intValue();
		return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}
}
