// Stand-in for the platform's MessageBoxOptions: plain; only the members this project calls.
package kd.bos.form;

public enum MessageBoxOptions {
	None, OK, OKCancel, YesNo
}
