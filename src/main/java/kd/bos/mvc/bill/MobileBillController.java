/*
 * Serves as the mobile controller for a bill view. It forwards location, time zone and upload
 * calls to the view only when that view is an IMobileView, so on any other view they do nothing.
 * It runs the page-close callback inside a trace span.
 */
package kd.bos.mvc.bill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.field.FieldEdit;

public class MobileBillController extends BillController{
	/**
	 * Span type handed to EntityTracer when tracing the page-close callback.
	 */
	private static final String SPAN_TYPE_NAME="formview";
	
	public MobileBillController(IFormView view) {
		super(view);
	}
	
	@Override
    public void showSelectPicWindow(){
	}
	
	public void setLocation(Map<String, String> location){
		if (view instanceof IMobileView){
			((IMobileView) view).setLocation(location);
		}
	}

	public void setTimeZone(Map<String, String> timeZone){
		if (view instanceof IMobileView){
			((IMobileView) view).setTimeZone(timeZone);
		}
	}

	public void upload(List<Object> urls){
		if (view instanceof IMobileView){
			((IMobileView) view).upload(urls);
		}
	}

	/**
	 * 以$$开头的标识取自getFlexControl
	 */
	@Override
	protected FieldEdit getFieldEdit(String key, int rowIndex) {
		if (key.startsWith("$$"))
			return (FieldEdit)view.getFlexControl(key, rowIndex);
		return super.getFieldEdit(key, rowIndex);
  	}
	
	public void afterMobilePageClose(){
		// The try-with-resources closes the span when the view call returns or throws, so the
		// traced interval covers only that call. The cast here has no instanceof guard, unlike the
		// forwarding methods above.
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.afterMobilePageClose")){
			((IMobileView)view).afterMobilePageClose();
		}
	}
}
