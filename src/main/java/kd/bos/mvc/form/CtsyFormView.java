/*
 * View that plugs in CtsyFormController, runs operations only when the show parameter belongs to
 * the current tenant, and reports the empty main entity type's name as its entity id.
 */
package kd.bos.mvc.form;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.script.annotations.KSObject;

/**
 * 引用业务相关的视图实现
 */
@KSObject
public class CtsyFormView extends FormView  {

    @Override
    protected FormController createFormController() {
        return new CtsyFormController(this);
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        //仅本租户单据执行操作
        if (CtsyListShowParameter.isSelfTenant((ICtsyShowParameter)getFormShowParameter())) {
            return super.invokeOperation(operationKey);
        }
        // For another tenant, an empty OperationResult is returned and no operation runs.
        return new OperationResult();
    }

    @Override
    public String getEntityId() {
        return MainEntityType.Empty.getName();
    }

}
