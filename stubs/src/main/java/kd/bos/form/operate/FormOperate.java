// Stand-in for the platform's FormOperate: plain; only the members this project calls.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * An operation of a form, by key and type. execute runs it: "save" writes the view model's data into the
 * store, "submit" and "audit" set a bill's status ("B", "C") and store it, "delete" deletes the selected
 * rows (a list) or the view's record (the view then creates new data), any other type succeeds plainly.
 * A confirm message is not asked for (that needs a client round trip); the operation runs.
 */
public class FormOperate {
	private final String operateKey;
	private final String type;
	private String entityId;
	private String pageId;
	private String confirmMessage;
	private String permissionItemId;
	private String permissionEntityId;
	private OperateOption option = OperateOption.create();
	private final Map<String, Object> parameter = new HashMap<>();
	private IFormView view;
	private ListSelectedRowCollection listSelectedData;
	private ListSelectedRow listFocusRow;

	public FormOperate(String operateKey, String type) {
		this.operateKey = operateKey;
		this.type = type;
	}

	public OperationResult execute() {
		OperationResult result = new OperationResult();
		if ("save".equals(type)) {
			DynamicObject data = view == null || view.getModel() == null ? null : view.getModel().getDataEntity(true);
			if (data == null) {
				result.setSuccess(false);
				result.setMessage("Nothing to save.");
				return result;
			}
			BusinessDataServiceHelper.save(data);
			result.getSuccessPkIds().add(data.getPkValue());
		} else if (("submit".equals(type) || "audit".equals(type)) && view != null
				&& view.getModel().getDataEntityType() instanceof BillEntityType) {
			// submit sets the bill status to "B" (submitted), audit to "C" (audited); the bill is stored
			DynamicObject data = view.getModel().getDataEntity(true);
			data.set(((BillEntityType) view.getModel().getDataEntityType()).getBillStatus(), "submit".equals(type) ? "B" : "C");
			BusinessDataServiceHelper.save(data);
			result.getSuccessPkIds().add(data.getPkValue());
		} else if ("delete".equals(type)) {
			Object[] pks = getPksToDelete();
			if (pks.length > 0) {
				BusinessDataServiceHelper.delete(entityId, pks);
			}
			for (Object pk : pks) {
				result.getSuccessPkIds().add(pk);
			}
			if (listSelectedData == null && pks.length > 0) {
				// the page's own record is gone: the page goes on with new data and shows it
				view.getModel().createNewData();
				view.updateView();
			}
		}
		return result;
	}

	private Object[] getPksToDelete() {
		if (listSelectedData != null) {
			return listSelectedData.getPrimaryKeyValues();
		}
		IDataModel model = view == null ? null : view.getModel();
		DynamicObject data = model == null ? null : model.getDataEntity();
		Object pk = data == null ? null : data.getPkValue();
		return pk == null ? new Object[0] : new Object[] { pk };
	}

	/** A list asks for the selected rows before it runs an operation that deletes them. */
	public boolean needSelectData() {
		return "delete".equals(type);
	}

	public String getOperateKey() {
		return operateKey;
	}

	public String getType() {
		return type;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}

	public String getPermissionItemId() {
		return permissionItemId;
	}

	public void setPermissionItemId(String permissionItemId) {
		this.permissionItemId = permissionItemId;
	}

	public String getPermissionEntityId() {
		return permissionEntityId;
	}

	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}

	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	/** The operation's parameters (a live map). */
	public Map<String, Object> getParameter() {
		return parameter;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
		this.listSelectedData = listSelectedData;
	}

	public void setListFocusRow(ListSelectedRow listFocusRow) {
		this.listFocusRow = listFocusRow;
	}

	public ListSelectedRow getListFocusRow() {
		return listFocusRow;
	}
}
