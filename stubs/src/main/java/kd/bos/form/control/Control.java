// Stand-in for the platform's Control: plain; only the members this project calls.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

/** A control of a form: its key and the view it belongs to; client actions go through the view's client proxy. */
public class Control {
	protected String key;
	protected IFormView view;

	public Control() {
	}

	public Control(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	/** The model of the view this control belongs to. */
	public IDataModel getModel() {
		return view == null ? null : view.getModel();
	}

	/** A plain control shows no data of its own. */
	public void bindData(BindingContext bindingContext) {
	}

	/** The client state arrives as plain JSON values; nothing to convert. */
	public Object decode(Object value) {
		return value;
	}

	/** Keeps the posted client state as this control's view state. */
	public void postBack(Object value) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.postBack(getKey(), value);
		}
	}

	/** Nothing to free: a control holds only its key, its view and its listeners, which go with it. */
	public void release() {
	}

	/** Sends a view-level action ("setVisible", "setEnable") for the given keys, shaped as the view sends it. */
	protected void sendKeysAction(String actionName, String flagName, String policy, Object flag, Object[] keys) {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy == null) {
			return;
		}
		Map<String, Object> param = new HashMap<>();
		param.put("policy", policy);
		param.put(flagName, flag);
		param.put("keys", keys);
		proxy.addAction(actionName, param);
	}

	protected IClientViewProxy getClientViewProxy() {
		return view == null ? null : view.getService(IClientViewProxy.class);
	}
}
