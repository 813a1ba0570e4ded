// Stand-in for the platform's BasedataPropEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** Shows a property (refDisplayProp) of a referenced basedata field (refBasedataProp). */
public class BasedataPropEdit extends FieldEdit {
	private String refBasedataProp;
	private String refDisplayProp;

	public String getRefBasedataProp() {
		return refBasedataProp;
	}

	public String getRefDisplayProp() {
		return refDisplayProp;
	}
}
