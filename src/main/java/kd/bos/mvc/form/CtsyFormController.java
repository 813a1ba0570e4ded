/*
 * Form controller for tenant views: every batch action call goes to CtsyControllerService with
 * this controller's view, not the base controller's handling.
 */
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.form.IFormView;

public class CtsyFormController extends FormController {

    private CtsyControllerService ctsyControllerService = new CtsyControllerService();

    public CtsyFormController(IFormView view) {
        super(view);
    }

    @Override
    public String batchInvokeAction(String dataParams, Map<String, Object> actionParams) {
        return ctsyControllerService.batchInvokeAction(this.view, dataParams, actionParams);
    }
}
