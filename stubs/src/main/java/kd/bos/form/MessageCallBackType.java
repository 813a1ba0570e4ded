// Stand-in for the platform's MessageCallBackType: plain; only the members this project calls.
package kd.bos.form;

public enum MessageCallBackType {
	Class
}
