// Stand-in for the platform's TabPage: plain; only the members this project calls.
package kd.bos.form.container;

/** One page of a tab control. */
public class TabPage extends Container {

	public TabPage() {
	}

	public TabPage(String key) {
		super(key);
	}
}
