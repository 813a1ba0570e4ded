// Stand-in for the platform's BasedataControllerSourceEnum: plain; only the members this project calls.
package kd.bos.form.field.events;

/** Where a basedata controller is asked for its filters from. */
public enum BasedataControllerSourceEnum {
	TREE
}
