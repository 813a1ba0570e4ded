/*
 * Implements the mobile form of a bill view and pairs it with MobileBillController. Client-side
 * work such as menu visibility, location and time zone requests, and native app calls is queued as
 * actions through IClientViewProxy instead of being done on the server. Values the client returns
 * come back through setLocation, setTimeZone and afterMobilePageClose. These are turned into
 * plugin events when the plugin proxy is a BillViewPluginProxy. Operation results are shown as a
 * notification or a confirm box, depending on how many messages there are and what kind they are.
 */
package kd.bos.mvc.bill;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MobLocation;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidataErrorCode;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.ClientMethod;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.YzjContextMenuClickPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.MobLocationProvider;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;

@KSObject
public class MobileBillView extends BillView implements IMobileView {
	
	private static final String BOS_FORM_MVC = "bos-form-mvc";

	private static final Log log = LogFactory.getLog(MobileFormView.class);
	
	@Override
	protected FormController createFormController() {
		// The returned controller's setLocation, setTimeZone and afterMobilePageClose call back
		// into the overrides below.
		return new MobileBillController(this);
	}

	public void initialize(FormShowParameter formShowParameter) {
		super.initialize(formShowParameter);
	}
	
	public void upload(List<Object> fileList) {
		
	}
	
	public long getCurrentCityId() {
		return MobLocationProvider.getCurrentCityId();
	}

	/**
	 * A single message becomes one notification, and several are numbered into one confirm box.
	 * For example, messages "A" and "B" give "1、A" and "2、B", each on its own line, where the
	 * separator text is loaded from resource MobileBillView_1.
	 */
	public void showOperationResult(OperationResult operationResult, String operateName) {
		List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
		int size = errorInfos.size();
		if (size > 0) {
			if (size == 1) {
				IOperateInfo errorInfo = errorInfos.get(0);
				if (errorInfo instanceof OperateErrorInfo) {
					// 警告和错误级别以提示方式显示
					if (((OperateErrorInfo) errorInfo).getLevel() == ErrorLevel.Warning
							|| ((OperateErrorInfo) errorInfo).getLevel() == ErrorLevel.Error) {
						showTipNotification(errorInfo.getMessage(),getDuration());
					} else {
						// Operate errors at any level other than Warning or Error reach this
						// branch and show as an error notification. Non-operate infos fall to the
						// plain tip below.
						showErrorNotification(errorInfo.getMessage());
					}
				} else {
					showTipNotification(errorInfo.getMessage());
				}
				return;
			}

			StringBuilder val = new StringBuilder();
			for (int i = 0; i < size; i++) {
				IOperateInfo errorInfo = errorInfos.get(i);
				val.append(i + 1).append(ResManager.loadKDString("、", "MobileBillView_1", BOS_FORM_MVC, new Object[0]))
						.append(errorInfo.getMessage()).append(System.lineSeparator());
				// A validation error whose code equals ValidataErrorCode.AttTimeout stops the
				// loop. Only its own message is shown, with an OK box, and the numbered text built
				// so far is dropped.
				if (errorInfo instanceof ValidationErrorInfo && ValidataErrorCode.AttTimeout.getCode().equals(((ValidationErrorInfo) errorInfo).getErrorCode())) {
					showConfirm(errorInfo.getMessage(), MessageBoxOptions.OK);
					return;
				}
			}

			String title = ResManager.loadKDString("处理结果", "MobileBillView_0", BOS_FORM_MVC, new Object[0]);
			// MessageBoxOptions.None is used here, unlike the OK box used in the AttTimeout case.
			showConfirm(title, val.toString(), MessageBoxOptions.None);
		} else {
			// With no errors, a success notification is shown when any primary key succeeded;
			// none shows the result message as an error notification.
			if (operationResult.getSuccessPkIds().size() > 0) {
				showSuccessNotification(operationResult.getMessage());
			} else {
				showErrorNotification(operationResult.getMessage());
			}
		}
	}
	
	@Override
	protected void initiPluginProxy() {
		super.initiPluginProxy();
		// The inherited plugin setup runs first, so this plugin is added after the ones it
		// registers.
		addPlugin(new YzjContextMenuClickPlugin());
		log.info("注册云之家分享插件完毕-MobileBillView.initiPluginProxy()");
	}

	/**
	 * <p>
	 * 设置按钮是否可见<br/>
	 * 参考方法：this.getView().setMenuItemVisible(false,"button");
	 * </p>
	 *
	 * @param visible 是否可见，true：可见，false：不可见
	 * @param itemKeys 可变参数keys，例如：this.getView().setMenuItemVisible(false, "btnSave", "btnCancel");
	 */
	@KSMethod
	public void setMenuItemVisible(boolean visible, String... itemKeys){
		// The client receives the flag together with the raw key array. An empty varargs call
		// sends an empty array.
		Map<String, Object> visibleMap = new HashMap<>();
		visibleMap.put("visible", visible);
		visibleMap.put("keys", itemKeys);
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		clientViewProxy.addAction("setMenuItemVisible", visibleMap);
	}

  	public void locate() {
		// Only queues the request, and no location is returned here. The stored value is read
		// through getLocation.
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		clientViewProxy.addAction("getLocation", new Object[0]);
	}

  	public void timeZoneLocate() {
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		clientViewProxy.addAction("getTimeZone", new HashMap<>());
	}
	
  	public MobLocation getLocation() {
		return MobLocationProvider.getMobLocation();
	}
	
	@Override
  	public void setLocation(Map<String, String> location) {
		// The location must be stored first, because the LocateEvent is built from
		// MobLocationProvider.getMobLocation() and so carries the value just set. Without a
		// BillViewPluginProxy, the value is stored but no event fires.
		MobLocationProvider.setLocation(location);
		if(getPluginProxy() instanceof BillViewPluginProxy) {
			LocateEvent locateEvent = new LocateEvent(this,MobLocationProvider.getMobLocation());
			((BillViewPluginProxy)getPluginProxy()).fireLocate(locateEvent);
		}
	}

	@Override
	public void setTimeZone(Map<String, String> map) {
		// A null map or a missing "timezone" entry leaves an empty string, so the event never
		// carries null. For example, an empty map fires the event with "".
		String timeZoneNum = "";
		if(map != null) {
			String timezone = map.get("timezone");
			if(timezone != null) {
				timeZoneNum = timezone;
			}
		}
		if(getPluginProxy() instanceof BillViewPluginProxy){
			TimeZoneLocationEvent e = new TimeZoneLocationEvent(this, timeZoneNum);
			((BillViewPluginProxy)getPluginProxy()).fireTimeZoneLocate(e);
		}
	}


	/**
	 * <p>
	 * 调用移动端原生程序方法
	 * </p>
	 *
	 * @param clientMethod 客户端方法
	 * @param parameter 参数
	 */
	@KSMethod
	public void callClientAppMethod(ClientMethod clientMethod, Object parameter) {
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		// Only the enum's value string is sent. A null parameter leaves the "parameter" key out
		// rather than storing null.
		String method = clientMethod.getValue();
		Map<String, Object> map  = new HashMap<>();
		map.put("method", method);
		if (parameter != null) {
			map.put("parameter", parameter);
		}
		clientViewProxy.addAction("callAppMethod", map);
	}

	@Override
	public OperationResult invokeOperation(String operationKey, OperateOption option){
		//移动端默认使用非严格模式执行操作
		option.setVariableValue("isStrict", "false");
		return super.invokeOperation(operationKey, option);
	}

	/**
	 * 手机页面关闭后执行
	 */
	@Override
	@SdkInternal
	public void afterMobilePageClose() {
		// With any other proxy type, the page-close notice is ignored.
		if(getPluginProxy() instanceof BillViewPluginProxy) {
			((BillViewPluginProxy)getPluginProxy()).fireAfterMobilePageClose(new EventObject(this));
		}
	}
}
