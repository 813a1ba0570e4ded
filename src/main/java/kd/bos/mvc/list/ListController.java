package kd.bos.mvc.list;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.form.FormController;

/**
 * 单据列表控制器
 *
 * Besides the form controller's work it registers the list view's own listeners (on the bill list,
 * tree, filter and toolbar controls) once, before the plugins' listeners and at the latest when
 * the list loads its data. It also delivers the close callback of a bill opened from the list
 * ("listoperation", whose class name is the view's class) to the live list view instead of a new
 * instance of that class.
 */
public class ListController extends FormController {

	private static final String SPAN_TYPE_NAME = "formview";

	/**
	 * Keeps the view's own listeners from being registered twice, since loadData and the close
	 * callback both call registerListener.
	 */
	private boolean viewListenerRegistered = false;

	public ListController(IFormView view) {
		super(view);
	}

	@Override
	public void registerListener() {
		// Views that are not AbstractListView skip this and go straight to the form controller's
		// registration.
		if (!viewListenerRegistered && this.view instanceof AbstractListView) {
			viewListenerRegistered = true;
			((AbstractListView) this.view).registerListener();
		}
		super.registerListener();
	}

	/**
	 * 列表绑定数据前注册监听：列表绑定时的权限过滤等由这些监听完成
	 */
	@Override
	public void loadData() {
		// Ensures the listeners exist before data is bound, even if nothing registered them
		// earlier.
		registerListener();
		super.loadData();
	}

	@Override
	public void formClosedCallBack(CloseCallBackWraper closeCallBackWraper) {
		CloseCallBack closeCallBack = closeCallBackWraper.getCloseCallBack();
		// All four conditions must hold; any other callback goes to the form controller.
		if (closeCallBack != null && StringUtils.isBlank(closeCallBack.getControlKey())
				&& this.view.getClass().getName().equals(closeCallBack.getClassName())
				&& this.view instanceof ICloseCallBack) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "listcontroller.formClosedCallBack")) {
				// The view's listeners must be in place before its callback handler runs.
				registerListener();
				ClosedCallBackEvent callBackArgs = new ClosedCallBackEvent(this, closeCallBack.getActionId(),
						closeCallBackWraper.getReturnData());
				callBackArgs.setView(getView());
				((ICloseCallBack) this.view).closedCallBack(callBackArgs);
			}
			// Returning here keeps the form controller from delivering the callback a second time.
			return;
		}
		super.formClosedCallBack(closeCallBackWraper);
	}
}
