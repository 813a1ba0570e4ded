// Stand-in for the platform's ConfirmTypes: plain; only the members this project calls.
package kd.bos.form;

public enum ConfirmTypes {
	Save
}
