// Stand-in for the platform's AbstractFormView: plain; only the members this project calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;

/**
 * Base of the form views. It keeps the view's services in a map (model, client proxy, page cache,
 * plugin proxy, ...) and queues the UI calls (messages, confirms, titles, states) as client actions
 * through the IClientViewProxy service.
 */
public abstract class AbstractFormView implements IFormView {

	/** Page-cache key prefix under which a confirm's callback listener is kept until the answer comes. */
	private static final String CONFIRM_LISTENER_KEY = "ConfirmCallBackListener.";

	/** Notification duration (ms) used when a caller asks for the view's default. */
	private static final int DEFAULT_DURATION = 3000;

	protected FormShowParameter formShowParameter;

	/** The controls of the view by key. */
	protected Map<String, Control> cacheControls = new HashMap<>();

	/** Lower-case keys of the controls that plugins supply themselves. */
	protected Set<String> customControls = new HashSet<>();

	protected Map<Class<?>, Object> services = new LinkedHashMap<>();

	/** The data handed back to the parent page when this page closes. */
	protected Object returnToParentData;

	protected IFormView parentView;

	@Override
	public void initialize(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getService(Class<?> serviceType) {
		return (T) services.get(serviceType);
	}

	@Override
	public void addService(Class<?> serviceType, Object service) {
		services.put(serviceType, service);
	}

	@Override
	public IDataModel getModel() {
		return getService(IDataModel.class);
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@Override
	public String getPageId() {
		return formShowParameter == null ? null : formShowParameter.getPageId();
	}

	@Override
	public IPageCache getPageCache() {
		return getService(IPageCache.class);
	}

	public FormViewPluginProxy getPluginProxy() {
		return getService(FormViewPluginProxy.class);
	}

	public IClientViewProxy getClientProxy() {
		return getService(IClientViewProxy.class);
	}

	/** The operation status the page was opened with. */
	public OperationStatus getStatus() {
		return formShowParameter == null ? null : formShowParameter.getStatus();
	}

	@Override
	public void setReturnData(Object data) {
		this.returnToParentData = data;
	}

	@Override
	public void returnDataToParent(Object data) {
		this.returnToParentData = data;
	}

	@Override
	public void sendFormAction(IFormView view) {
		if (view == null || view == this) {
			return;
		}
		sendFormAction(view.getPageId(), view.getActionResult());
	}

	@Override
	public void sendFormAction(String pageId, List<Object> actions) {
		if (actions == null || actions.isEmpty()) {
			return;
		}
		Map<String, Object> param = new HashMap<>();
		param.put("pageId", pageId);
		param.put("actions", new ArrayList<>(actions));
		addClientAction("sendDynamicFormAction", param);
	}

	@Override
	public void setFormTitle(LocaleString title) {
		addClientAction("setFormTitle", title);
	}

	@Override
	public void openUrl(String url) {
		addClientAction("openUrl", url);
	}

	/** Lets the client download the file at the url. */
	public void download(String url) {
		addClientAction("download", url);
	}

	/** Enables or disables the controls on the client ("setEnable" with the keys). */
	@Override
	public void setEnable(Boolean value, String... keys) {
		Map<String, Object> param = new HashMap<>();
		param.put("enable", value);
		param.put("keys", keys);
		addClientAction("setEnable", param);
	}

	/** Shows or hides the controls on the client ("setVisible" with the keys). */
	@Override
	public void setVisible(Boolean value, String... keys) {
		Map<String, Object> param = new HashMap<>();
		param.put("visible", value);
		param.put("keys", keys);
		addClientAction("setVisible", param);
	}

	/** Sends new metadata of a control: the action's parameters are the key followed by the metadata. */
	@Override
	public void updateControlMetadata(String key, Map<String, Object> metadata) {
		List<Object> param = new ArrayList<>(2);
		param.add(key);
		param.add(metadata);
		addClientAction("updateControlMetadata", param);
	}

	@Override
	public void showMessage(String msg) {
		showMessage(msg, MessageTypes.Default, null);
	}

	@Override
	public void showMessage(String msg, MessageTypes messageType, ConfirmCallBackListener callBack) {
		Map<String, Object> param = new HashMap<>();
		param.put("msg", msg);
		param.put("type", messageType == null ? null : messageType.name());
		putCallBack(param, callBack);
		addClientAction("showMessage", param);
	}

	@Override
	public void showErrMessage(String msg, String title) {
		Map<String, Object> param = new HashMap<>();
		param.put("msg", msg);
		param.put("title", title);
		addClientAction("showErrMessage", param);
	}

	@Override
	public void showErrorNotification(String msg) {
		showNotification(msg, "error", null);
	}

	@Override
	public void showTipNotification(String msg) {
		showTipNotification(msg, getDuration());
	}

	@Override
	public void showTipNotification(String msg, Integer duration) {
		showNotification(msg, "tip", duration);
	}

	@Override
	public void showSuccessNotification(String msg) {
		showSuccessNotification(msg, getDuration());
	}

	@Override
	public void showSuccessNotification(String msg, Integer duration) {
		showNotification(msg, "success", duration);
	}

	@Override
	public void showConfirm(String msg, MessageBoxOptions options) {
		queueConfirm(null, msg, null, options, null, null, null, null);
	}

	@Override
	public void showConfirm(String title, String msg, MessageBoxOptions options) {
		queueConfirm(title, msg, null, options, null, null, null, null);
	}

	@Override
	public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener callBack) {
		queueConfirm(null, msg, null, options, null, callBack, null, null);
	}

	@Override
	public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps) {
		queueConfirm(null, msg, detail, options, confirmType, callBack, btnNameMaps, null);
	}

	@Override
	public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customValue) {
		queueConfirm(null, msg, detail, options, confirmType, callBack, btnNameMaps, customValue);
	}

	@Override
	public void showFieldTip(FieldTip fieldTip) {
		List<Object> tips = new ArrayList<>(1);
		tips.add(fieldTip);
		addClientAction("showFieldTips", tips);
	}

	/** The duration (ms) of notifications shown with the view's default. */
	protected int getDuration() {
		return DEFAULT_DURATION;
	}

	/** Queues a notification ("ShowNotificationMsg" with content, type and duration; repeats in one round are dropped). */
	private void showNotification(String msg, String type, Integer duration) {
		Map<String, Object> param = new HashMap<>();
		param.put("content", msg);
		param.put("type", type);
		if (duration != null) {
			param.put("duration", duration);
		}
		IClientViewProxy proxy = getClientProxy();
		if (proxy != null) {
			proxy.addNotificationMsg(param);
		}
	}

	private void queueConfirm(String title, String msg, String detail, MessageBoxOptions options,
			ConfirmTypes confirmType, ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps,
			String customValue) {
		Map<String, Object> param = new HashMap<>();
		param.put("title", title);
		param.put("msg", msg);
		param.put("detail", detail);
		param.put("options", options == null ? null : options.name());
		param.put("confirmType", confirmType == null ? null : confirmType.name());
		param.put("btnNameMaps", btnNameMaps);
		param.put("customValue", customValue);
		putCallBack(param, callBack);
		addClientAction("showConfirm", param);
	}

	/** Keeps the callback listener in the page cache, where the controller finds it when the user answers. */
	private void putCallBack(Map<String, Object> param, ConfirmCallBackListener callBack) {
		if (callBack == null) {
			return;
		}
		param.put("callBackId", callBack.getCallBackId());
		IPageCache cache = getPageCache();
		if (cache != null) {
			cache.put(CONFIRM_LISTENER_KEY + callBack.getCallBackId(), JSON.toJSONString(callBack));
		}
	}

	private void addClientAction(String actionName, Object param) {
		IClientViewProxy proxy = getClientProxy();
		if (proxy != null) {
			proxy.addAction(actionName, param);
		}
	}
}
