// Stand-in for the platform's AbstractListViewPluginProxy: plain; only the members this project calls.
package kd.bos.list.plugin;

import java.util.EventObject;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillListGetEntityTypeEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellsDataEvent;

/** The plugin proxy of list pages: each fire method calls the registered plugins that are IListPlugin, in order. */
public abstract class AbstractListViewPluginProxy extends FormViewPluginProxy {

	/** Calls the given method on every registered list plugin. */
	protected void fireListPlugins(Consumer<IListPlugin> call) {
		for (IFormPlugin plugin : getPlugIns()) {
			if (plugin instanceof IListPlugin) {
				call.accept((IListPlugin) plugin);
			}
		}
	}

	public void fireSetFilter(SetFilterEvent e) {
		fireListPlugins(p -> p.setFilter(e));
	}

	public void fireBeforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		fireListPlugins(p -> p.beforeCreateListColumns(args));
	}

	public void fireBeforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		fireListPlugins(p -> p.beforeCreateListDataProvider(args));
	}

	public void fireCellFieldValue(SetCellFieldValueArgs args) {
		fireListPlugins(p -> p.setCellFieldValue(args));
	}

	public void firePackageData(PackageDataEvent e) {
		fireListPlugins(p -> p.packageData(e));
	}

	public void fireBeforePackageData(BeforePackageDataEvent e) {
		fireListPlugins(p -> p.beforePackageData(e));
	}

	public void fireSetCellsData(SetCellsDataEvent e) {
		fireListPlugins(p -> p.setCellsData(e));
	}

	public void fireBillListGetEntityTypeListener(BillListGetEntityTypeEvent e) {
		fireListPlugins(p -> p.getEntityType(e));
	}

	public void fireChat(EventObject e) {
		fireListPlugins(p -> p.chat(e));
	}

	public void fireListRowClick(ListRowClickEvent e) {
		fireListPlugins(p -> p.listRowClick(e));
	}

	public void fireListExpandClick(ListExpandEvent e) {
		fireListPlugins(p -> p.listExpandClick(e));
	}

	public void fireListHyperLinkClick(ListHyperLinkClickEvent e) {
		fireListPlugins(p -> p.listHyperLinkClick(e));
	}

	public void fireListRowFilter(ListRowFilterEvent e) {
		fireListPlugins(p -> p.listRowFilter(e));
	}

	public void fireBeforeShowBill(BeforeShowBillFormEvent e) {
		fireListPlugins(p -> p.beforeShowBill(e));
	}

	/** Toolbar clicks reach plugins through the toolbar's item-click listeners; nothing more to call here. */
	public void fireToolbarItemClick() {
	}
}
