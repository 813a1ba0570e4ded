// Stand-in for the platform's CloseCallBackWraper: plain; only the members this project calls.
package kd.bos.form;

/** A child form's close callback on its way to the parent page. */
public class CloseCallBackWraper {
	private String pageId;
	private CloseCallBack closeCallBack;
	private Object returnData;
	private boolean billView;
	private Object pkId;

	public CloseCallBackWraper() {
	}

	public CloseCallBackWraper(String pageId, CloseCallBack closeCallBack, Object returnData, boolean billView) {
		this.pageId = pageId;
		this.closeCallBack = closeCallBack;
		this.returnData = returnData;
		this.billView = billView;
	}

	/** The parent page that receives the callback. */
	public String getPageId() {
		return pageId;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public Object getReturnData() {
		return returnData;
	}

	public void setReturnData(Object returnData) {
		this.returnData = returnData;
	}

	public void setBillView(boolean billView) {
		this.billView = billView;
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}
}
