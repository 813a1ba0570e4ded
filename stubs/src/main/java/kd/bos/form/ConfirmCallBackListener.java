// Stand-in for the platform's ConfirmCallBackListener: plain; only the members this project calls.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.FormViewPluginProxy;

/**
 * Names who answers a confirm: the object of a class (the view itself, one of its plugins, or, for
 * MessageCallBackType.Class, a new instance of the class). It is kept as JSON in the page cache
 * until the user answers.
 */
public class ConfirmCallBackListener {
	private String callBackId;
	private String className;
	private MessageCallBackType callBackType;

	public ConfirmCallBackListener() {
	}

	public ConfirmCallBackListener(String callBackId, IConfirmCallBack target) {
		this.callBackId = callBackId;
		this.className = target == null ? null : target.getClass().getName();
	}

	public ConfirmCallBackListener(String callBackId, String className, MessageCallBackType callBackType) {
		this.callBackId = callBackId;
		this.className = className;
		this.callBackType = callBackType;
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

	public MessageCallBackType getCallBackType() {
		return callBackType;
	}

	public void setCallBackType(MessageCallBackType callBackType) {
		this.callBackType = callBackType;
	}

	/** Passes the answer to the target; the event's source is the view the confirm was shown on. */
	public void confirmCallBack(MessageBoxClosedEvent e) {
		IConfirmCallBack target = findTarget(e.getSource());
		if (target != null) {
			target.confirmCallBack(e);
		}
	}

	private IConfirmCallBack findTarget(Object source) {
		if (className == null) {
			return null;
		}
		if (source instanceof IConfirmCallBack && source.getClass().getName().equals(className)) {
			return (IConfirmCallBack) source;
		}
		if (source instanceof IFormView) {
			FormViewPluginProxy proxy = ((IFormView) source).getService(FormViewPluginProxy.class);
			Object plugin = proxy == null ? null : proxy.getPlugin(className);
			if (plugin instanceof IConfirmCallBack) {
				return (IConfirmCallBack) plugin;
			}
		}
		if (callBackType == MessageCallBackType.Class) {
			try {
				Object o = Class.forName(className).getDeclaredConstructor().newInstance();
				if (o instanceof IConfirmCallBack) {
					return (IConfirmCallBack) o;
				}
			} catch (ReflectiveOperationException | LinkageError ex) {
				throw new IllegalStateException("Confirm callback class " + className + " could not be created", ex);
			}
		}
		return null;
	}
}
