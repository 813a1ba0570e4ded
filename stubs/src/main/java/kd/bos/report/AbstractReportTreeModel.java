// Stand-in for the platform's AbstractReportTreeModel: plain; only the members this project calls.
package kd.bos.report;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;

/** The data model behind a ReportTree: the control it serves gives the view, page and control key. */
public abstract class AbstractReportTreeModel {

	private ReportTree reportTree;

	/** Binds the model to its control (done by the control that creates it). */
	public void setReportTree(ReportTree reportTree) {
		this.reportTree = reportTree;
	}

	protected abstract void query();

	public abstract List<TreeNode> queryChildren(String parentId);

	public IFormView getView() {
		return reportTree.getView();
	}

	public String getPageId() {
		return getView().getPageId();
	}

	public String getCtrlId() {
		return reportTree.getKey();
	}

	public MainEntityType getItemType() {
		return (MainEntityType) getView().getModel().getDataEntityType();
	}

	public boolean isAsynQuery() {
		return reportTree.isAsynQuery();
	}

	public IReportCache getReportCache() {
		return ReportCacheManager.getInstance().getCache();
	}
}
