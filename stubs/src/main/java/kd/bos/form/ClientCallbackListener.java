// Stand-in for the platform's ClientCallbackListener: plain; only the members this project calls.
package kd.bos.form;

import kd.bos.form.plugin.FormViewPluginProxy;

/**
 * Waits for the client's answer to a client method call (kept as JSON in the page cache under its callback
 * id meanwhile), and passes it to the plugin of the view named by its class.
 */
public class ClientCallbackListener {
	private String callBackId;
	private String className;
	private transient IFormView view;
	private transient ClientMethodResult result;

	public ClientCallbackListener() {
	}

	public ClientCallbackListener(String callBackId, IClientMethodCallBack target) {
		this.callBackId = callBackId;
		this.className = target == null ? null : target.getClass().getName();
	}

	public String getCallBackId() {
		return callBackId;
	}

	public void setCallBackId(String callBackId) {
		this.callBackId = callBackId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	/** Receives the client's answer, keeps it and passes it to the view's plugin of the listener's class. */
	public void finish(ClientMethodResult result) {
		this.result = result;
		FormViewPluginProxy proxy = view == null || className == null ? null : view.getService(FormViewPluginProxy.class);
		Object plugin = proxy == null ? null : proxy.getPlugin(className);
		if (plugin instanceof IClientMethodCallBack) {
			((IClientMethodCallBack) plugin).clientMethodCallBack(callBackId, result);
		}
	}

	public ClientMethodResult getResult() {
		return result;
	}
}
