/*
 * Mobile form view that swaps in a mobile controller and a mobile plugin proxy, and exchanges
 * device requests with the client. Methods such as setMenuItemVisible, locate, timeZoneLocate,
 * callClientAppMethod and setRefreshResult only queue a named action with a map or array payload
 * on the client proxy. Methods such as setLocation, setTimeZone, upload, refreshData and
 * afterMobilePageClose turn incoming calls into events fired through the MobFormViewPluginProxy.
 * getLocation and getCurrentCityId read through the same MobLocationProvider that setLocation
 * writes to. showOperationResult picks one message form for an operation outcome.
 */
package kd.bos.mvc.form;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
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
import kd.bos.form.RefreshResultType;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.MobFormViewPluginProxy;
import kd.bos.form.plugin.YzjContextMenuClickPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 移动端表单视图。
 */
@KSObject
@SdkPublic
public class MobileFormView extends FormView implements IMobileView {
    
    private static final String BOS_FORM_MVC = "bos-form-mvc";
    
    private static final String SPAN_TYPE_NAME = "formview";
    private static Log log = LogFactory.getLog(MobileFormView.class);
    
	@Override
	public void initialize(FormShowParameter formShowParameter) {
		super.initialize(formShowParameter);
	}

	@Override
	protected FormController createFormController() {

		// The controller for this view is a MobileFormController bound to this instance.
		return new MobileFormController(this);
	}
	
	@Override
	protected FormViewPluginProxy createPluginProxy() {
		// The mobile proxy matters here: upload casts to it without checking, and the event
		// methods below fire only when the proxy is of this type.
		return new MobFormViewPluginProxy();
	}

	@Override
	public void upload(List<Object> files) {
		MobFormViewPluginProxy pluginProxy = (MobFormViewPluginProxy) this.getPluginProxy();
		pluginProxy.fireMobileUpload(new UploadEvent(this, files));
	}
    
	/**
     * 获取服务端缓存的当前城市Id
     */
    public long getCurrentCityId(){
    	return MobLocationProvider.getCurrentCityId();
    }

	/**
	 * Shows the outcome as one message. One info: Warning and Error levels become a timed tip and
	 * other levels an error notification. Several infos become a numbered list. None: success when
	 * any pk succeeded.
	 */
	public void showOperationResult(OperationResult operationResult, String operateName) {
		List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
		int size = errorInfos.size();
		if (size > 0) {
			if (size == 1) {
				IOperateInfo errorInfo = errorInfos.get(0);
				if (errorInfo instanceof OperateErrorInfo) {
					if ((((OperateErrorInfo) errorInfo).getLevel() == ErrorLevel.Warning
							|| ((OperateErrorInfo) errorInfo).getLevel() == ErrorLevel.Error)) {
						this.showTipNotification(errorInfo.getMessage(), this.getDuration());
					} else {
						this.showErrorNotification(errorInfo.getMessage());
					}
				} else {
					// An info that is not an OperateErrorInfo shows as a tip with no explicit
					// duration.
					this.showTipNotification(errorInfo.getMessage());
				}
			} else {
				StringBuilder val = new StringBuilder();
				for (int i = 0; i < size; i++) {
					IOperateInfo errorInfo = errorInfos.get(i);
					// Example: infos A, B and C give "1、A", "2、B" and "3、C" with the default
					// separator, each followed by the platform line separator; the separator text
					// is loaded as a localized resource.
					val.append(i + 1).append(ResManager.loadKDString("、", "MobileBillView_1", BOS_FORM_MVC, new Object[0])).append(errorInfo.getMessage())
							.append(System.lineSeparator());
					// A ValidationErrorInfo whose code is ValidataErrorCode.AttTimeout stops the
					// list: only its own message is shown in an OK confirm, and the entries
					// gathered so far are dropped.
					if (errorInfo instanceof ValidationErrorInfo
							&& ValidataErrorCode.AttTimeout.getCode().equals(((ValidationErrorInfo) errorInfo)
									.getErrorCode())) {
						this.showConfirm(errorInfo.getMessage(), MessageBoxOptions.OK);
						return;
					}
				}
				String title = ResManager.loadKDString("处理结果", "MobileBillView_0", BOS_FORM_MVC, new Object[0]);
				this.showConfirm(title, val.toString(), MessageBoxOptions.None);
			}
		} else if (operationResult.getSuccessPkIds().size() > 0) {
			this.showSuccessNotification(operationResult.getMessage());
		} else {
			// With neither infos nor successful pks, the result's own message is shown as an
			// error.
			this.showErrorNotification(operationResult.getMessage());
		}
	}
	
	@Override
	protected void initiPluginProxy() {
		
		// Base plugins are registered first, so YzjContextMenuClickPlugin is added after them.
		super.initiPluginProxy();
    	addPlugin(new YzjContextMenuClickPlugin());
    	log.info("注册云之家分享插件完毕-MobileFormView.initiPluginProxy()");
    }
	
    @KSMethod
    public void setMenuItemVisible(boolean value, String... itemKeys) {
        // The client gets the flag under "visible" and the key array under "keys"; a call with no
        // keys sends an empty array.
        Map<String, Object> visibleMap = new HashMap<>();
        visibleMap.put("visible", value);
        visibleMap.put("keys", itemKeys);

        IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
        clientViewProxy.addAction("setMenuItemVisible", visibleMap);
    }
    
	@KSMethod
	public void locate(){
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		clientViewProxy.addAction("getLocation", new Object[]{});
	}
	
	@KSMethod
	public void timeZoneLocate(){
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		clientViewProxy.addAction("getTimeZone", new HashMap<String,Object>() );
	}
	
    public MobLocation getLocation(){
    	// The trace span wraps the read and is closed by try-with-resources even if the provider
    	// throws.
    	try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "MobileFormView.getLocation");) {
            return MobLocationProvider.getMobLocation();
        }
    }

    @Override
    public void setLocation(Map<String,String> location){
    	// The location is stored before the event is built, so the LocateEvent carries the value
    	// read back from the provider after the store.
    	MobLocationProvider.setLocation(location);
    	if (this.getPluginProxy() instanceof MobFormViewPluginProxy) {
    		LocateEvent locateEvent = new LocateEvent(this, MobLocationProvider.getMobLocation());
            ((MobFormViewPluginProxy) this.getPluginProxy()).fireLocate(locateEvent);
        }
    }
    
    @Override
    public void setTimeZone(Map<String,String> map){
    	// A null map or one without "timezone" leaves an empty string, so the event still fires
    	// with an empty time zone.
    	String timeZoneNum = "";
    	if (map != null && map.containsKey("timezone")) {
    		timeZoneNum = map.get("timezone");
		}
    	if (this.getPluginProxy() instanceof MobFormViewPluginProxy) {
    		TimeZoneLocationEvent e = new TimeZoneLocationEvent(this, timeZoneNum);
    		((MobFormViewPluginProxy) this.getPluginProxy()).fireTimeZoneLocate(e);
        }
    }
	
    /**
     * 后台调用移动端APP方法
     * 
     * @param clientMethod 客户端方法枚举
     * @param parameter 需要传递到客户端的参数
     */
	@KSMethod
	public void callClientAppMethod(ClientMethod clientMethod, Object parameter){
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		String method = clientMethod.getValue();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("method", method);
		// A null parameter leaves the "parameter" key out of the payload instead of sending null;
		// clientMethod must be non-null because its value is read first.
		if (parameter != null) {
			map.put("parameter", parameter);
		}
		clientViewProxy.addAction("callAppMethod", map);
	}

	@Override
	public void refreshData() {
		// Refreshing is left entirely to plugins; with a non-mobile proxy the call does nothing.
		if (this.getPluginProxy() instanceof MobFormViewPluginProxy) {
			((MobFormViewPluginProxy) this.getPluginProxy()).fireRefreshData();
		}
	}

	public void setRefreshResult(String result, Integer duration, RefreshResultType type) {
		Map<String,Object> param = new HashMap<String,Object>(10);
		Integer durationValue = duration;
		// A null duration defaults to 3000; type must not be null because its value goes into the
		// payload.
		if (duration == null) {
			durationValue = 3000;
		}
		param.put("content", result);
		param.put("type", type.getValue());
		param.put("duration", durationValue);
		getClientProxy().addAction("setRefreshResult", param);
	}
	
	@Override
	@SdkInternal
	public void afterMobilePageClose() {
		if (this.getPluginProxy() instanceof MobFormViewPluginProxy) {
			((MobFormViewPluginProxy) this.getPluginProxy()).fireAfterMobilePageClose(new EventObject(this));
		}
	}
}
