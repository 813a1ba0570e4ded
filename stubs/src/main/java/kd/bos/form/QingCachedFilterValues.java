// Stand-in for the platform's QingCachedFilterValues: plain; only the members this project calls.
package kd.bos.form;

/** The cached filter values of a list's filter control (the control's key and its values). */
public class QingCachedFilterValues {
	private final String controlKey;
	private final Object value;

	public QingCachedFilterValues(String controlKey, Object value) {
		this.controlKey = controlKey;
		this.value = value;
	}

	public String getControlKey() {
		return controlKey;
	}

	public Object getValue() {
		return value;
	}
}
