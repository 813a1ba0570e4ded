/*
 * Mobile variant of the list controller that forwards location data and the page-close event to a
 * mobile view, tracing the close in a "formview" span.
 */
package kd.bos.mvc.list;

import java.util.Map;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;

public class MobileListController extends ListController {

	private static final String SPAN_TYPE_NAME = "formview";

	public MobileListController(IFormView view) {
		super(view);
	}

	/**
	 * Does nothing when the view is not a mobile view.
	 */
	public void setLocation(Map<String, String> location) {
		if (this.view instanceof IMobileView) {
			((IMobileView) this.view).setLocation(location);
		}
	}

	public void afterMobilePageClose() {
		EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.afterMobilePageClose");
		Throwable e = null;
		try {
			((IMobileView) this.view).afterMobilePageClose();
		} catch (Throwable e1) {
			e = e1;
			throw e1;
		} finally {
			// If the close call failed, an error from closing the span is attached as suppressed
			// to the original error, which is still rethrown. Otherwise a close error propagates
			// by itself.
			if (span != null) {
				if (e != null) {
					try {
						span.close();
					} catch (Throwable e1) {
						e.addSuppressed(e1);
					}
				} else {
					span.close();
				}
			}
		}
	}

}
