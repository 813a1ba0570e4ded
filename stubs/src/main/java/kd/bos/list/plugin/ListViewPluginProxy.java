// Stand-in for the platform's ListViewPluginProxy: plain; only the members this project calls.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.filter.BaseDataColumnDependFieldSetEvent;
import kd.bos.filter.BeforeFilterF7SelectEvent;
import kd.bos.filter.CloseQueryByOrEvent;
import kd.bos.filter.ExpandEvent;
import kd.bos.filter.FilterSchemeDto;
import kd.bos.filter.SetFilterContainerBaseDataSearchClosedEvent;
import kd.bos.filter.SetFilterContainerFlatEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.IndexModeSetEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.MultiFieldsSortEvent;

/** The plugin proxy of a PC list page. */
public class ListViewPluginProxy extends AbstractListViewPluginProxy {

	public void fireAddCustomViews(AddCustomViewEvent e) {
		fireListPlugins(p -> p.addCustomViews(e));
	}

	public void fireBillListHyperLinkClick(HyperLinkClickArgs args) {
		fireListPlugins(p -> p.billListHyperLinkClick(args));
	}

	public void fireBuildTreeListFilter(BuildTreeListFilterEvent e) {
		fireListPlugins(p -> p.buildTreeListFilter(e));
	}

	public void fireCreateTreeListView(CreateTreeListViewEvent e) {
		fireListPlugins(p -> p.createTreeListView(e));
	}

	public void fireRefreshNode(RefreshNodeEvent e) {
		fireListPlugins(p -> p.refreshNode(e));
	}

	public void fireTreeNodeClick(TreeNodeEvent e) {
		fireListPlugins(p -> p.treeNodeClick(e));
	}

	public void fireListRowDoubleClick(ListRowClickEvent e) {
		fireListPlugins(p -> p.listRowDoubleClick(e));
	}

	public void fireFilterContainerInit(FilterContainerInitArgs args) {
		fireListPlugins(p -> p.filterContainerInit(args));
	}

	public void fireFilterContainerSearchClick(FilterContainerSearchClickArgs args) {
		fireListPlugins(p -> p.filterContainerSearchClick(args));
	}

	public void fireFilterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
		fireListPlugins(p -> p.filterContainerAfterSearchClick(args));
	}

	public void fireSetEnableCustomSum(EnableCustomSumEvent e) {
		fireListPlugins(p -> p.setEnableCustomSum(e));
	}

	public void fireSetIndexMode(IndexModeSetEvent e) {
		fireListPlugins(p -> p.setIndexMode(e));
	}

	public void fireSetMultiSortFields(MultiFieldsSortEvent e) {
		fireListPlugins(p -> p.setMultiSortFields(e));
	}

	public void fireSumDataLoadOnFirstSet(SumDataLoadOnFirstSetEvent e) {
		fireListPlugins(p -> p.sumDataLoadOnFirstSet(e));
	}

	public void fireListColumnCompareTypesSet(ListColumnCompareTypesSetEvent e) {
		fireListPlugins(p -> p.listColumnCompareTypesSet(e));
	}

	public void fireFilterColumnSetFilter(SetFilterEvent e) {
		fireListPlugins(p -> p.filterColumnSetFilter(e));
	}

	public void fireFilterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
		fireListPlugins(p -> p.filterContainerBeforeF7Select(e));
	}

	public void fireFilterContainerSetBaseDataSearchClosed(SetFilterContainerBaseDataSearchClosedEvent e) {
		fireListPlugins(p -> p.filterContainerSetBaseDataSearchClosed(e));
	}

	public void fireFilterContainerSetFlat(SetFilterContainerFlatEvent e) {
		fireListPlugins(p -> p.filterContainerSetFlat(e));
	}

	public void fireCommonBaseDataColumnDependFieldSet(BaseDataColumnDependFieldSetEvent e) {
		fireListPlugins(p -> p.baseDataColumnDependFieldSet(e));
	}

	public void fireCloseQueryByOr(CloseQueryByOrEvent e) {
		fireListPlugins(p -> p.closeQueryByOr(e));
	}

	public void fireFilterContainerExpand(ExpandEvent e) {
		fireListPlugins(p -> p.filterContainerExpand(e));
	}

	/** False when any list plugin refuses the scheme. */
	public boolean fireFilterContainerSchemeValidate(FilterSchemeDto filterSchemeDto) {
		boolean[] valid = { true };
		fireListPlugins(p -> valid[0] = p.filterContainerSchemeValidate(filterSchemeDto) && valid[0]);
		return valid[0];
	}

	public void fireEntryHyperLinkClick(EventObject e) {
		fireListPlugins(p -> p.entryHyperLinkClick(e));
	}
}
