// Stand-in for the platform's ICallParameter: plain; only the members this project calls.
package kd.bos.form;

/** One client method call queued for a control. */
public interface ICallParameter {
	String getkey();

	String getmethodname();

	Object[] getargs();
}
