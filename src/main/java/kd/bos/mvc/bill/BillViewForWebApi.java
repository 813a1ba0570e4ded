/*
 * Bill view for Web API callers. initialize gives each view its own PageCache keyed by the show
 * parameter's page id before the parent initialization runs. Every client-facing method here,
 * including view updates, forms, URLs, confirmations, messages, notifications, enable/visible and
 * metadata updates, is overridden with an empty body. This lets bill logic run on the server
 * without producing any client output.
 */
package kd.bos.mvc.bill;

import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.mvc.cache.PageCache;
import kd.sdk.annotation.SdkPublic;

/**
 * 供 WebApi 使用的单据视图，界面相关操作均为空实现
 *
 */
@SdkPublic
public class BillViewForWebApi extends BillView {
    @Override
    public void initialize(FormShowParameter formShowParameter) {
        addService(IPageCache.class, new PageCache(formShowParameter.getPageId()));
        super.initialize(formShowParameter);
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {

    }

    @Override
    public void showForm(FormShowParameter param) {

    }

    @Override
    public void openUrl(String url) {

    }

    /**
     * View-level enable and visibility changes by control key are ignored; field-level calls on
     * controls are not overridden here.
     */
    @Override
    public void setEnable(Boolean value, String... ctlKeys) {

    }

    @Override
    public void setVisible(Boolean value, String... ctlKeys) {

    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener callBack) {

    }

    @Override
    public void showErrMessage(String msg, String title) {

    }

    @Override
    public void showErrorNotification(String msg) {

    }

    public void showMessage(String msg, MessageTypes messageType, ConfirmCallBackListener callBack) {

    }

    public void showOperationResult(OperationResult result, String operateName) {

    }

    public void showSuccessNotification(String msg, Integer duration) {

    }

    @Override
    public void showTipNotification(String msg, Integer duration) {

    }

    /**
     * Metadata updates are dropped, so the card entry "vi" and "l" updates made by
     * BillTypeApHelper have no effect on this view.
     */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> ctl) {

    }

    public void updateUIMetadatas(Map<String, Object> ctls) {

    }

}
