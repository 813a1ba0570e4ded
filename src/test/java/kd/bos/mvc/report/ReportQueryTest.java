/*
 * Opens and queries reports through the demo host, using helpers that the other report tests
 * import statically. Some tests use demo_report forms. Others use forms registered on the spot
 * with report(), whose list rows come from EchoPlugin and whose tree comes from OrgTreePlugin.
 * Checks are made on the JSON answers of loadData, search, node and row clicks, on progress polls
 * for async queries, and on row paging under a query limit.
 */
package kd.bos.mvc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import demo.DemoMetadata;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportSysPublicParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.DemoTest;
import kd.bos.mvc.SessionManager;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.ReportSelectedRow;
import kd.bos.report.ReportTree;
import kd.bos.report.plugin.IReportFormPlugin;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** R1: a report opened and searched through the demo host, its rows served by ReportListModel. */
class ReportQueryTest extends DemoTest {

	/**
	 * The ReportShowParameter type in the page config makes the host build a ReportView, which
	 * view() casts to.
	 */
	static void open(String formId, String pageId) {
		DemoPages.config(formId, pageId, DemoPages.VIEW + ",\"@type\":\"kd.bos.report.ReportShowParameter\"");
	}

	static String request(String pageId, String key, String method, String args) {
		return DemoPages.send(pageId, key, method, args);
	}

	static ReportView view(String pageId) {
		return (ReportView) DemoPages.view(pageId);
	}

	/**
	 * Builds search arguments with one filter item, field = value, and an empty fast filter.
	 */
	static String search(String pageId, String field, String value) {
		return request(pageId, "filtercontainerap", "search", "[{\"fastfilter\":[],\"filter\":[{\"FieldName\":[\"" + field
				+ "\"],\"Value\":[\"" + value + "\"],\"Compare\":[\"=\"]}]}]");
	}

	/** The client's progress polls until the answer holds the text (at most twenty seconds); the last answer. */
	static String poll(String pageId, String text) throws InterruptedException {
		// Polls every 50 ms, at most 400 times, for about twenty seconds. It returns the last
		// answer even when the text never came, so callers assert on it.
		String polled = "";
		for (int i = 0; i < 400 && !polled.contains(text); i++) {
			Thread.sleep(50);
			polled = request(pageId, "progressbarap", "onProgress", "[]");
		}
		return polled;
	}

	@Test
	void openingQueriesAndSearchFiltersTheRows() {
		open("demo_report", "r1-sync");
		String loaded = request("r1-sync", "", "loadData", "[]");
		assertTrue(loaded.contains("\"billno\":\"DB-0001\",\"billdate\":\""), loaded);
		assertTrue(loaded.contains("\"methodname\":\"setReportData\""), loaded);

		assertTrue(search("r1-sync", "billno", "DB-0001").contains(
				"{\"rowcount\":1,\"rows\":[{\"fseq\":1,\"billno\":\"DB-0001\""), "the search's filter reaches the plugin");
		assertTrue(search("r1-sync", "billno", "none").contains("{\"rowcount\":0,\"rows\":[]}"));
	}

	/** A plugin's default filter of several selections gives the filter panel each selection as a default of its own. */
	@Test
	void defaultFilterOfSeveralSelectionsGivesEachAsADefault() {
		report("r1_defaults", () -> Collections.singletonList(list("reportlistap")));
		TextProp statusProp = new TextProp();
		statusProp.setName("billstatus");
		// Adds a billstatus property to the registered entity type, so the filter column below has
		// a field to refer to.
		EntityMetadataCache.getDataEntityType("r1_defaults").addProperty(statusProp);
		open("r1_defaults", "r1-defaults");
		ReportView view = view("r1-defaults");
		CommonFilterColumn status = new CommonFilterColumn();
		status.setFieldName("billstatus");
		status.setCaption(new LocaleString("Status"));
		// The filter column and plugin are added after opening but before loadData, which is when
		// the default query parameters are applied.
		view.<FilterContainer>getControl("filtercontainerap").getItems().add(status);
		view.addPlugin(new IReportFormPlugin() {
			@Override
			public void setView(IFormView formView) {
			}

			@Override
			public void initDefaultQueryParam(ReportQueryParam queryParam) {
				// One "in" item with two values. The filter panel gets them as the separate
				// defaults A and B.
				queryParam.getFilter().addFilterItem("billstatus", new String[] { "A", "B" }, "in");
			}
		});
		request("r1-defaults", "", "loadData", "[]");
		assertEquals(Arrays.asList("A", "B"), status.getDefaultValues());
	}

	@Test
	void asyncQueryRunsAsTaskAndTheProgressBarShowsItsRows() throws InterruptedException {
		open("demo_report_async", "r1-async");
		String loaded = request("r1-async", "", "loadData", "[]");
		assertTrue(loaded.contains("\"methodname\":\"start\""), loaded);
		assertTrue(!loaded.contains("setReportData"), "no rows before the task ends");
		// The task id kept in the page cache is what JobClient's feedback is looked up by.
		String taskId = SessionManager.getCurrent().getPageCache("r1-async").get("taskId");
		String polled = poll("r1-async", "setReportData");
		assertEquals(Boolean.TRUE, JobClient.getFeedback(taskId).get("success"));
		assertTrue(polled.contains("\"percent\":100") && polled.contains("\"methodname\":\"stop\""), polled);
		assertTrue(polled.contains("\"rows\":[{\"fseq\":1,\"billno\":\"DB-0001\""), polled);
		// Once the task ends, the page cache marks the report as no longer searching.
		assertEquals("false", SessionManager.getCurrent().getPageCache("r1-async").get("isReportSearching"));
	}

	/** Rows of its own: the selection it was queried for, or the number of rows asked for in the query's filter. */
	public static class EchoPlugin extends AbstractReportListDataPlugin {
		@Override
		public DataSet query(ReportQueryParam param, Object selected) {
			// With no count item the query gives one row. A count of 10005 gives 10005 rows.
			Object count = param.getFilter().getFilterItem("count") == null ? null : param.getFilter().getFilterItem("count").getValue();
			List<Object[]> rows = new ArrayList<>();
			for (int i = 0; i < (count == null ? 1 : Integer.parseInt(count.toString())); i++) {
				// Each row's text shows what was selected: "ctrlId#rowIndex" for a selected report
				// row, the name for a stored object, and otherwise String.valueOf, which is "null"
				// when nothing was selected.
				rows.add(new Object[] { selected instanceof ReportSelectedRow
						? ((ReportSelectedRow) selected).getCtrlId() + "#" + ((ReportSelectedRow) selected).getRowIndex()
						: selected instanceof DynamicObject ? ((DynamicObject) selected).getString("name") : String.valueOf(selected) });
			}
			return DataSet.of(new String[] { "billno" }, rows);
		}
	}

	/** The demo org (100) with one child that is not stored (999). */
	public static class OrgTreePlugin extends AbstractReportTreeDataPlugin {
		@Override
		public List<TreeNode> query(ReportQueryParam param, Object parentId) {
			// Any non-null parent gets only the child 999. A null parent gets the root 100, with
			// 999 attached.
			TreeNode gone = new TreeNode("100", "999", "Gone");
			if (parentId != null) {
				return Collections.singletonList(gone);
			}
			TreeNode org = new TreeNode("", "100", "Demo org");
			org.addChild(gone);
			return Collections.singletonList(org);
		}
	}

	/**
	 * A list with a sequence column and one text column, filled by EchoPlugin.
	 */
	private static ReportList list(String key) {
		ReportList list = new ReportList();
		list.setKey(key);
		list.setPluginClassName(EchoPlugin.class.getName());
		list.getColumns().add(new ReportColumn("fseq", "integer", new LocaleString("No.")));
		list.getColumns().add(new ReportColumn("billno", "text", new LocaleString("Echo")));
		return list;
	}

	/**
	 * Registers an entity type and a form config under the form id, then grants view to the user.
	 * The Supplier builds the controls only when the form metadata is built, after the filter
	 * container is added.
	 */
	private static void report(String formId, Supplier<List<Control>> controls) {
		MainEntityType type = new MainEntityType(formId);
		type.setDisplayName(new LocaleString(formId));
		EntityMetadataCache.register(type);
		FormConfig config = new FormConfig();
		config.setEntityTypeId(formId);
		config.setCaption(new LocaleString(formId));
		FormMetadataCache.register(formId, config, () -> {
			ReportForm root = new ReportForm();
			root.setKey(formId);
			FilterContainer filter = new FilterContainer();
			filter.setKey("filtercontainerap");
			root.getItems().add(filter);
			root.getItems().addAll(controls.get());
			return root;
		}, Collections.emptyMap());
		PermissionServiceHelper.grant(DemoMetadata.USER_ID, null, formId, DemoMetadata.VIEW);
	}

	@Test
	void treeNodesAndLeftRowsDrillDownIntoTheList() {
		report("r1_tree", () -> {
			ReportTree tree = new ReportTree();
			tree.setKey("reporttreeap");
			tree.setPluginClassName(OrgTreePlugin.class.getName());
			tree.setBaseEntityId("bos_org");
			return Arrays.asList(tree, list("reportlistap"));
		});
		open("r1_tree", "r1-tree");
		assertTrue(request("r1-tree", "", "loadData", "[]").contains("\"methodname\":\"setTreeNodes\""));
		// Node 100 is loaded from bos_org as its stored object, so the row shows its name. Node
		// 999 is not stored and gives no rows.
		assertTrue(request("r1-tree", "reporttreeap", "treeNodeClick", "[\"\",\"100\"]").contains("\"billno\":\"Demo org\""),
				"a node of a base entity is queried as its stored object");
		assertTrue(request("r1-tree", "reporttreeap", "treeNodeClick", "[\"100\",\"999\"]").contains("{\"rowcount\":0,\"rows\":[]}"));
		ReportView tree = view("r1-tree");
		// The tree model answers child queries from the plugin, so the child of 100 is 999.
		assertEquals("999", tree.getReportTree().getTreeModel().queryChildren("100").get(0).getId());

		report("r1_left", () -> Arrays.asList(list("reportllistap"), list("reportlistap")));
		open("r1_left", "r1-left");
		// Loading also queries the main list with the first row of the left list, reportllistap#0.
		assertTrue(request("r1-left", "", "loadData", "[]").contains("\"billno\":\"reportllistap#0\""), "the first left row");
		assertTrue(request("r1-left", "reportllistap", "entryRowClick", "[0]").contains("\"billno\":\"reportllistap#0\""),
				"the first row is row 0");
		// Row -1 hits no row, so nothing is queried.
		assertTrue(!request("r1-left", "reportllistap", "entryRowClick", "[-1]").contains("setReportData"), "no row hit");
	}

	@Test
	void rowsAreNumberedFromTheirStartAndStopAtTheQueryLimit() {
		report("r1_limit", () -> {
			ReportList list = list("reportlistap");
			list.setSplitPage(true);
			list.setPageRow(50);
			return Collections.singletonList(list);
		});
		open("r1_limit", "r1-limit");
		request("r1-limit", "", "loadData", "[]");
		// A limit of 1 means ten thousand rows. It is reset in finally, so other tests run without
		// a limit.
		ReportSysPublicParameter.setLimits(1, 0);
		try {
			search("r1-limit", "count", "10005");
		} finally {
			ReportSysPublicParameter.setLimits(0, 0);
		}
		ReportList list = view("r1-limit").getReportList();
		// Starting at 9995 and asking for 20 gives only rows 9995 to 9999, five rows, before the
		// limit. fseq counts from the start plus one, so the first is 9996.
		DynamicObjectCollection rows = list.getReportModel().getRowData(9995, 20);
		assertEquals(5, rows.size(), "the limit of 1 (ten thousand rows) ends the page");
		assertEquals(9996, rows.get(0).getInt("fseq"));
		// Row 10001 lies past the limit, so no data is returned.
		assertNull(list.getReportModel().getRowData(10001));
	}
}
