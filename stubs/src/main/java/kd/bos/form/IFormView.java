// Stand-in for the platform's IFormView: plain; only the members this project calls.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/** The server side of one page: its services, controls, model and the client actions it queues. */
public interface IFormView {

	void initialize(FormShowParameter formShowParameter);

	/** The service registered for the type (model, client proxy, page cache, plugin proxy, ...), or null. */
	<T> T getService(Class<?> serviceType);

	void addService(Class<?> serviceType, Object service);

	IDataModel getModel();

	FormShowParameter getFormShowParameter();

	String getPageId();

	String getFormId();

	String getEntityId();

	IPageCache getPageCache();

	<T extends Control> T getControl(String key);

	<T extends Control> T getFlexControl(String key, int row);

	/** The data model of a flex field's dimensions (a new one when flexModel is null), bound to this view. */
	IDataModel createFlexModel(IDataModel flexModel, MainEntityType met);

	Control getRootControl();

	void updateView();

	void updateView(String key);

	void updateView(String key, int row);

	void updateView(String key, int row, int parentRow);

	void cacheFormShowParameter();

	List<Object> getActionResult();

	IFormView getMainView();

	IFormView getView(String pageId);

	IFormView getViewNoPlugin(String pageId);

	OperationResult invokeOperation(String operationKey);

	OperationResult invokeOperation(String operationKey, OperateOption option);

	void showForm(FormShowParameter parameter);

	void close();

	void openUrl(String url);

	void setReturnData(Object data);

	void returnDataToParent(Object data);

	/** Queues the pending actions of another view so they reach the client with this view's answer. */
	void sendFormAction(IFormView view);

	void sendFormAction(String pageId, List<Object> actions);

	void setFormTitle(LocaleString title);

	void setEnable(Boolean value, String... keys);

	void setVisible(Boolean value, String... keys);

	void updateControlMetadata(String key, Map<String, Object> metadata);

	void showMessage(String msg);

	void showMessage(String msg, MessageTypes messageType, ConfirmCallBackListener callBack);

	void showErrMessage(String msg, String title);

	void showErrorNotification(String msg);

	void showTipNotification(String msg);

	void showTipNotification(String msg, Integer duration);

	void showSuccessNotification(String msg);

	void showSuccessNotification(String msg, Integer duration);

	void showConfirm(String msg, MessageBoxOptions options);

	void showConfirm(String title, String msg, MessageBoxOptions options);

	void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener callBack);

	void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps);

	void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customValue);

	void showFieldTip(FieldTip fieldTip);
}
