/*
 * Exports the report of the given page in the current session and returns the download URL left in
 * the page cache under report_exp_downloadfileurl.
 */
package kd.bos.mvc.report.export;

import java.io.Serializable;

import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportView;

public class ReportExportServiceImpl implements Serializable {
	
	public String export(String pageId) {
		ReportView view = (ReportView) SessionManager.getCurrent().getView(pageId);
		ReportExportManager.export(view);
		return view.getPageCache().get("report_exp_downloadfileurl");
	}

}
