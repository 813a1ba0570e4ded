// Stand-in for the platform's PKFieldProp: plain; only the members this project calls.
package kd.bos.entity.property;

/** The primary-key field; empty when null, 0 or blank. */
public class PKFieldProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	/** Tells whether a key value is empty (not yet saved). */
	public IValueComparator getValueComparator() {
		return value -> value == null || (value instanceof Number && ((Number) value).longValue() == 0)
				|| value.toString().trim().isEmpty();
	}
}
