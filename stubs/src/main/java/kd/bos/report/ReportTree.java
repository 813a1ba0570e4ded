// Stand-in for the platform's ReportTree: plain; only the members this project calls.
package kd.bos.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTreeResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.TreeView;

/**
 * The tree control of a tree report. Its data plugin (an AbstractReportTreeDataPlugin) and model class are set
 * by the host; submitTask hands the query to the report service, showData shows the nodes it returned.
 */
public class ReportTree extends TreeView {

	/** The model class the platform uses when the metadata names none. */
	public static final String DEFAULT_MODEL_CLASS = "kd.bos.mvc.report.ReportTreeModel";

	private String pluginClassName;
	private String reportModelClassName = DEFAULT_MODEL_CLASS;
	private String baseEntityId;
	private boolean leafNodeQuery;
	private AbstractReportTreeModel treeModel;
	private final List<TreeNode> nodes = new ArrayList<>();

	public String getPluginClassName() {
		return pluginClassName;
	}

	public void setPluginClassName(String pluginClassName) {
		this.pluginClassName = pluginClassName;
	}

	/** The entity the node ids belong to, if any. */
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	/** Whether only leaf nodes start a query when clicked. */
	public boolean isLeafNodeQuery() {
		return leafNodeQuery;
	}

	/** Whether the report page queries in a background task. */
	public boolean isAsynQuery() {
		return getView() instanceof IReportView && ((IReportView) getView()).isAsynQuery();
	}

	public AbstractReportTreeModel getTreeModel() {
		if (treeModel == null) {
			try {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				if (loader == null) {
					loader = ReportTree.class.getClassLoader();
				}
				treeModel = (AbstractReportTreeModel) Class.forName(reportModelClassName, true, loader)
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create report tree model " + reportModelClassName, e);
			}
			treeModel.setReportTree(this);
		}
		return treeModel;
	}

	/** Submits the tree query (first level) to the report service through the model. */
	public void submitTask(ReportQueryParam queryParam) {
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		ReportTaskParam taskParam = new ReportTaskParam();
		taskParam.setQueryParam(queryParam);
		taskParam.setPluginClassName(pluginClassName);
		cache.setReportTaskParam(getView().getPageId(), getKey(), taskParam);
		getTreeModel().query();
	}

	/** Takes the nodes the last query returned and sends them to the client. */
	public void showData() {
		ReportTreeResult result = ReportCacheManager.getInstance().getCache().getReportTreeModel(getView().getPageId());
		nodes.clear();
		if (result != null) {
			nodes.addAll(result.getNodes());
		}
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "setTreeNodes", new Object[] { new ArrayList<>(nodes) });
		}
	}

	/** The shown node with this id (searched through the children), or null. */
	public TreeNode getTreeNode(String nodeId) {
		for (TreeNode node : nodes) {
			TreeNode found = node.getTreeNode(nodeId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The tree's client state (focus node ...) as posted back into the page cache. */
	@SuppressWarnings("unchecked")
	public TreeView.TreeState getTreeState() {
		String states = getView().getPageCache().get("controlstates");
		Map<String, Object> state = null;
		if (states != null && !states.isEmpty()) {
			Map<String, Object> all = SerializationUtils.fromJsonString(states, CaseInsensitiveMap.class);
			state = (Map<String, Object>) all.get(getKey());
		}
		return new TreeView.TreeState(getKey(), state == null ? new HashMap<>() : state);
	}

	/** Drops the model and the shown nodes. */
	public void close() {
		treeModel = null;
		nodes.clear();
	}
}
