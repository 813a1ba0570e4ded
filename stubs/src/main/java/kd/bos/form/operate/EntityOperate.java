// Stand-in for the platform's EntityOperate: plain; only the members this project calls.
package kd.bos.form.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * An operation on stored entity data (save, delete, submit, audit). On a list it acts on the selected
 * rows: delete removes them, submit and audit set each selected bill's status ("B", "C") and store it.
 * When it stores data from a page opened by a list, it marks that list's page "listdatachanged" = "1".
 */
public class EntityOperate extends FormOperate implements IEntityOperate {

	private ListSelectedRowCollection selectedRows;

	public EntityOperate(String operateKey, String type) {
		super(operateKey, type);
	}

	/** The stand-in runs every operation in this process. */
	@Override
	public void setRemoteInvoke(boolean remoteInvoke) {
	}

	/** The list refreshes after the operation. */
	@Override
	public boolean isCancelRefresh() {
		return false;
	}

	/** A list hands over its selected rows. */
	@Override
	public boolean needSelectData() {
		return true;
	}

	@Override
	public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
		super.setListSelectedData(listSelectedData);
		this.selectedRows = listSelectedData;
	}

	@Override
	public OperationResult execute() {
		OperationResult result;
		if (selectedRows != null && ("submit".equals(getType()) || "audit".equals(getType()))) {
			result = new OperationResult();
			MainEntityType type = EntityMetadataCache.getDataEntityType(getEntityId());
			for (Object pk : selectedRows.getPrimaryKeyValues()) {
				DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache(pk, getEntityId(), null);
				if (bill != null && type instanceof BillEntityType) {
					bill.set(((BillEntityType) type).getBillStatus(), "submit".equals(getType()) ? "B" : "C");
					BusinessDataServiceHelper.save(bill);
					result.getSuccessPkIds().add(pk);
				}
			}
		} else {
			result = super.execute();
		}
		IFormView view = getView();
		String parentPageId = view == null ? null : view.getFormShowParameter().getParentPageId();
		IFormView parent = parentPageId == null || result.getSuccessPkIds().isEmpty() ? null : view.getViewNoPlugin(parentPageId);
		if (parent instanceof IListView) {
			parent.getPageCache().put("listdatachanged", "1");
		}
		return result;
	}
}
