// Stand-in for the platform's IListPlugin: plain; only the members this project calls.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.bill.events.LocateEvent;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.BaseDataColumnDependFieldSetEvent;
import kd.bos.filter.BeforeFilterF7SelectEvent;
import kd.bos.filter.CloseQueryByOrEvent;
import kd.bos.filter.ExpandEvent;
import kd.bos.filter.FilterSchemeDto;
import kd.bos.filter.SetFilterContainerBaseDataSearchClosedEvent;
import kd.bos.filter.SetFilterContainerFlatEvent;
import kd.bos.form.control.events.MobileSearchInitEvent;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.MobFilterSortSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillListGetEntityTypeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.IndexModeSetEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.MultiFieldsSortEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellsDataEvent;

/** A plugin of a list page: the list proxies call these for the plugins that implement this interface. */
public interface IListPlugin extends IFormPlugin {

	default void setFilter(SetFilterEvent e) {
	}

	default void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
	}

	default void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
	}

	default void setCellFieldValue(SetCellFieldValueArgs args) {
	}

	default void packageData(PackageDataEvent e) {
	}

	default void beforePackageData(BeforePackageDataEvent e) {
	}

	default void setCellsData(SetCellsDataEvent e) {
	}

	default void getEntityType(BillListGetEntityTypeEvent e) {
	}

	default void chat(EventObject e) {
	}

	default void listRowClick(ListRowClickEvent e) {
	}

	default void listRowDoubleClick(ListRowClickEvent e) {
	}

	default void listExpandClick(ListExpandEvent e) {
	}

	default void listHyperLinkClick(ListHyperLinkClickEvent e) {
	}

	default void billListHyperLinkClick(HyperLinkClickArgs args) {
	}

	default void listRowFilter(ListRowFilterEvent e) {
	}

	default void beforeShowBill(BeforeShowBillFormEvent e) {
	}

	default void addCustomViews(AddCustomViewEvent e) {
	}

	default void buildTreeListFilter(BuildTreeListFilterEvent e) {
	}

	default void createTreeListView(CreateTreeListViewEvent e) {
	}

	default void refreshNode(RefreshNodeEvent e) {
	}

	default void treeNodeClick(TreeNodeEvent e) {
	}

	default void filterContainerInit(FilterContainerInitArgs args) {
	}

	default void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
	}

	default void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
	}

	default void filterColumnSetFilter(SetFilterEvent e) {
	}

	default void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
	}

	default void filterContainerSetBaseDataSearchClosed(SetFilterContainerBaseDataSearchClosedEvent e) {
	}

	default void filterContainerSetFlat(SetFilterContainerFlatEvent e) {
	}

	default void baseDataColumnDependFieldSet(BaseDataColumnDependFieldSetEvent e) {
	}

	default void closeQueryByOr(CloseQueryByOrEvent e) {
	}

	default void filterContainerExpand(ExpandEvent e) {
	}

	/** Whether the filter scheme may be saved (true unless the plugin refuses). */
	default boolean filterContainerSchemeValidate(FilterSchemeDto filterSchemeDto) {
		return true;
	}

	default void entryHyperLinkClick(EventObject e) {
	}

	default void mobFilterSortBeforeF7Select(BeforeFilterF7SelectEvent e) {
	}

	default void setEnableCustomSum(EnableCustomSumEvent e) {
	}

	default void setIndexMode(IndexModeSetEvent e) {
	}

	default void setMultiSortFields(MultiFieldsSortEvent e) {
	}

	default void sumDataLoadOnFirstSet(SumDataLoadOnFirstSetEvent e) {
	}

	default void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent e) {
	}

	default void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent e) {
	}

	default void afterMobilePageClose(EventObject e) {
	}

	default void locate(LocateEvent e) {
	}

	default void mobFilterSortInit(MobFilterSortInitArgs args) {
	}

	default void mobFilterSortSearchClick(MobFilterSortSearchClickArgs args) {
	}

	default void mobFilterSortAfterSearchClick(MobFilterSortSearchClickArgs args) {
	}

	default void mobileSearchInit(MobileSearchInitEvent e) {
	}

	default void mobileSearchFocus() {
	}

	default void mobileSearchTextChange(MobileSearchTextChangeEvent e) {
	}
}
