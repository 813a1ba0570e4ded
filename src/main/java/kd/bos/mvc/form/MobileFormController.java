/*
 * Mobile form controller that passes location, time zone, upload, refresh and page-close requests
 * to the view when the view is a mobile view, and resolves "$$"-prefixed field keys to flex
 * controls. All other handling comes from FormController.
 */
package kd.bos.mvc.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.field.FieldEdit;

public class MobileFormController extends FormController{

    private final static String SPAN_TYPE_NAME = "formview";

    public MobileFormController(IFormView view) {
        super(view);
    }

    /**
     *  设置手机当前位置
     * @param location 位置信息
     */
    public void setLocation(Map<String, String> location) {
        // Views that are not mobile views ignore the call without error.
        if (view instanceof IMobileView){
            IMobileView mobileView = (IMobileView) view;
            mobileView.setLocation(location);
        }
    }

    /**
     *   设置时区
     * @param timeZone 时区
     */
    public void setTimeZone(Map<String, String> timeZone) {
        if (view instanceof IMobileView){
            IMobileView mobileView = (IMobileView) view;
            mobileView.setTimeZone(timeZone);
        }
    }

    public void upload(List<Object> urls) {
        if (view instanceof IMobileView) {
            ((IMobileView) view).upload(urls);
        }
    }

    /**
     * 获取field，"$$"开头的键取弹性控件
     */
    @Override
    protected FieldEdit getFieldEdit(String key, int rowIndex){
        FieldEdit propField = null;
        if(key.startsWith("$$")) {
            // Keys starting with "$$" are looked up as flex controls on the view and cast to
            // FieldEdit; all other keys use the parent lookup.
            propField = (FieldEdit) view.getFlexControl(key,rowIndex);
        } else {
            propField = super.getFieldEdit(key, rowIndex);
        }
        return propField;
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        // This checks the concrete MobileFormView class, not the interface, so other IMobileView
        // implementations are not refreshed.
        if (view instanceof MobileFormView) {
            IMobileView mobileView = (IMobileView) view;
            mobileView.refreshData();
        }
    }

    public void afterMobilePageClose() {
        try(EntityTraceSpan scope = EntityTracer.create(SPAN_TYPE_NAME,"controller.afterMobilePageClose")) {
            // The view is cast without a check, so it must be an IMobileView; the trace span wraps
            // the call.
            IMobileView mobileView = (IMobileView) view;
            mobileView.afterMobilePageClose();
        }
    }
}
