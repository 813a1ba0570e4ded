// Stand-in for the platform's ShowBillOperate: plain; only the members this project calls.
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;

/**
 * An operation that opens the bill of the list's focused row ("view": in view status, "modify": in edit
 * status) in a new tab, checked with the list's permission item, with the close callback set on it; the
 * before-show listeners may change the parameter or cancel.
 */
public class ShowBillOperate extends FormOperate implements IFormOperate {

	private String viewBillFormId;
	private CloseCallBack closeCallBack;
	private boolean cancelShowBill;
	private final List<Consumer<FormShowParameter>> beforeShowBillListeners = new ArrayList<>();

	public ShowBillOperate(String operateKey, String type) {
		super(operateKey, type);
	}

	@Override
	public void setViewBillFormId(String billFormId) {
		this.viewBillFormId = billFormId;
	}

	@Override
	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	@Override
	public void addBeforeShowBillListener(Consumer<FormShowParameter> listener) {
		beforeShowBillListeners.add(listener);
	}

	@Override
	public void setCancelShowBill(boolean cancel) {
		this.cancelShowBill = cancel;
	}

	@Override
	public OperationResult execute() {
		OperationResult result = new OperationResult();
		IFormView view = getView();
		ListSelectedRow row = getListFocusRow() != null ? getListFocusRow()
				: view instanceof IListView ? ((IListView) view).getCurrentSelectedRowInfo() : null;
		if (row == null) {
			result.setSuccess(false);
			return result;
		}
		OperationStatus status = "view".equals(getType()) ? OperationStatus.VIEW : OperationStatus.EDIT;
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(viewBillFormId != null ? viewBillFormId : getEntityId());
		parameter.setPkId(row.getPrimaryKeyValue());
		parameter.setStatus(status);
		parameter.setBillStatus(BillOperationStatus.valueOf(status.name()));
		parameter.setPermissionItemId(view.getFormShowParameter().getPermissionItemId());
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.setCloseCallBack(closeCallBack);
		cancelShowBill = false;
		for (Consumer<FormShowParameter> listener : new ArrayList<>(beforeShowBillListeners)) {
			listener.accept(parameter);
		}
		if (!cancelShowBill) {
			view.showForm(parameter);
			result.getSuccessPkIds().add(row.getPrimaryKeyValue());
		}
		return result;
	}
}
