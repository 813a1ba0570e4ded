// Stand-in for the platform's IAICommandInvoker: plain; only the members this project calls.
package kd.bos.form.aicommand;

/** Runs one AI command on a view. */
@FunctionalInterface
public interface IAICommandInvoker {
	void invoke();
}
