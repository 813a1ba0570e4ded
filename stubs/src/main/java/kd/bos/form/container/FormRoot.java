// Stand-in for the platform's FormRoot: plain; only the members this project calls.
package kd.bos.form.container;

/** The root container of a form layout; the host builds it with its items. */
public class FormRoot extends Container {

	public FormRoot() {
	}

	public FormRoot(String key) {
		super(key);
	}
}
