// Stand-in for the platform's ClientCallbackListener: plain; only the members this project calls.
package kd.bos.form;

/** Waits for the client's answer to a client method call (kept as JSON in the page cache meanwhile). */
public class ClientCallbackListener {
	private transient IFormView view;
	private transient ClientMethodResult result;

	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	/** Receives the client's answer and keeps it. */
	public void finish(ClientMethodResult result) {
		this.result = result;
	}

	public ClientMethodResult getResult() {
		return result;
	}
}
