/*
 * Loads a report form's data when its view opens. The order of steps depends on whether the show
 * parameter carries a query parameter and whether the view has a custom filter container. Any
 * exception is logged and shown to the user as an error notification rather than thrown.
 */
package kd.bos.mvc.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;

/**
 * 报表通用控制器
 */
public class ReportController extends FormController {
	private static final Log log=LogFactory.getLog(ReportController.class);
	
    public ReportController(IFormView view){
        super(view);
    }

    /**
     * @see kd.bos.mvc.form.FormController#loadData()
     */
    public void loadData(){
    	try{
	    	log.info("ReportController loadData start");
	        final ReportShowParameter showParameter = (ReportShowParameter)this.getView().getFormShowParameter();
	        final ReportQueryParam queryParam = showParameter.getReportQueryParam();
			final ReportView view = this.getView();
			ReportFilter custCont = view.getCustomFilterContainer();
	        if (queryParam != null){
	        	// With a filter container, the base data loads first, then the container takes the
	        	// query parameter and runs the search itself. Without one, the parameter is stored
	        	// and flagged on the view before the base load.
	        	if(custCont != null){
	        		super.loadData();
	        		custCont.loadQuerySchemeData(queryParam);
	        		custCont.search();
	        	} else{
	        		view.setQueryParam(queryParam);
	        		view.setHasQueryParam(true);
		            super.loadData();
	        	}
	        	view.setjoinQuery(true);
	        } else {
	        	super.loadData();
	        	if(custCont != null){
	        		custCont.initDefaultQueryScheme();
	        	}
	        }
	        log.info("ReportController loadData end");
    	} catch (Exception e){
    		log.error("报表loadData发生错误：", e);
    		this.getView().showErrorNotification(e.getMessage());
    	}
    }
    
    /**
     * Narrows the inherited view to ReportView; the cast throws ClassCastException if the
     * controller was built with another view type.
     */
    public ReportView getView() {
    	
        return (ReportView)super.getView();
    }
}
