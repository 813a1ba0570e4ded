// Stand-in for the platform's MessageTypes: plain; only the members this project calls.
package kd.bos.form;

public enum MessageTypes {
	Default
}
