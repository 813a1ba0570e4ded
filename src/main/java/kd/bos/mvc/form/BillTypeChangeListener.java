package kd.bos.mvc.form;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillTypeApHelper;

/**
 * 单据类型变化监听：单据类型布局模式下，单据类型字段的值变化后按新的单据类型刷新界面
 *
 * Added by FormDataBinder to the model of every bill view. In bill-type layout mode
 * (LayoutControlInfo.isBillTypeLayout, unless the custom param disableBillType is set) the view
 * follows the value of the bill type field, the same as BillView.updateBillLayout does when the
 * view is bound:
 * <ul>
 * <li>new data (not loaded from the database) is rebuilt with the defaults of the new bill type
 * (BillTypeApHelper.reloadDataModelByBillType) and the view is bound again, which applies the new
 * type's controls;</li>
 * <li>data loaded from the database is kept, and only the controls of the bill type are switched
 * (BillTypeApHelper.updateViewByBillType); so is a cleared bill type.</li>
 * </ul>
 */
public class BillTypeChangeListener implements IDataModelChangeListener {

    private static final Log log = LogFactory.getLog(BillTypeChangeListener.class);

    private final IBillView view;

    public BillTypeChangeListener(IBillView view) {
        this.view = view;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty prop = e.getProperty();
        ChangeData[] changeSet = e.getChangeSet();
        // An event without a property or without changes cannot be about the bill type.
        if (prop == null || changeSet == null || changeSet.length == 0) {
            return;
        }
        if (!LayoutControlInfo.isBillTypeLayout() || isDisableBillType()) {
            return;
        }
        IDataModel model = view.getModel();
        if (!(model.getDataEntityType() instanceof BillEntityType)) {
            return;
        }
        String billTypeKey = ((BillEntityType) model.getDataEntityType()).getBillType();
        // Only the bill type field named by this entity triggers a refresh.
        if (StringUtils.isBlank(billTypeKey) || !billTypeKey.equals(prop.getName())) {
            return;
        }
        // With several changes in one event, the last new value wins. The value must be a
        // DynamicObject or null.
        DynamicObject billTypeObj = (DynamicObject) changeSet[changeSet.length - 1].getNewValue();
        try (EntityTraceSpan span = EntityTracer.create("billtype", "BillTypeChangeListener.propertyChanged")) {
            boolean fromDatabase = model.getDataEntity().getDataEntityState().getFromDatabase();
            // A cleared value, or one without a primary key, goes to the else branch even for new
            // data.
            if (billTypeObj != null && billTypeObj.getPkValue() != null && !fromDatabase) {
                log.info(String.format("bill type changed to %s, data model reloaded, pageId:%s", billTypeObj.getPkValue(),
                        view.getPageId()));
                BillTypeApHelper.reloadDataModelByBillType(billTypeObj, view);
                // Binds the view again after the model is rebuilt; this is what applies the new
                // type's controls.
                view.updateView();
            } else {
                // Assumes every view listened to was shown with a BillShowParameter.
                BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
                BillTypeApHelper.updateViewByBillType(billTypeObj, showParameter.getBillStatus(), view);
            }
        }
    }

    private boolean isDisableBillType() {
        Object disableBillType = view.getFormShowParameter().getCustomParam("disableBillType");
        // Only a Boolean true disables the refresh; a string "true" does not.
        return disableBillType instanceof Boolean && (Boolean) disableBillType;
    }
}
