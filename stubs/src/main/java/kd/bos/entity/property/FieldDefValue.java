// Stand-in for the platform's FieldDefValue: plain; only the members this project calls.
package kd.bos.entity.property;

/** A structured default value of a field. */
public class FieldDefValue {
	private final Object value;

	public FieldDefValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
