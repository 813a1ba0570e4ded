// Stand-in for the platform's DecimalEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** A number field; its control property (currency or unit field) decides the precision. */
public class DecimalEdit extends FieldEdit {
	private String controlPropName;

	public String getControlPropName() {
		return controlPropName;
	}

	public void setControlPropName(String controlPropName) {
		this.controlPropName = controlPropName;
	}
}
