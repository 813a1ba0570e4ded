// Stand-in for the platform's ProgresssListener: plain; only the members this project calls.
package kd.bos.form.control.events;

/** Receives a progress bar's polls. */
public interface ProgresssListener {
	void onProgress(ProgressEvent evt);
}
