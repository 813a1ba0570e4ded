// Stand-in for the platform's ReportViewPluginProxy: plain; only the members this project calls.
package kd.bos.report.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.BeforeFilterF7SelectEvent;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.report.events.QueryEvent;

/** The plugin proxy of a report page: fires the report events on the added plugins that handle them. */
public class ReportViewPluginProxy extends FormViewPluginProxy {

	private void fireReport(Consumer<IReportFormPlugin> call) {
		List<IFormPlugin> plugins = new ArrayList<>(getPlugIns());
		for (IFormPlugin plugin : plugins) {
			if (plugin instanceof IReportFormPlugin) {
				call.accept((IReportFormPlugin) plugin);
			}
		}
	}

	public void fireInitDefaultQueryParam(ReportQueryParam queryParam) {
		fireReport(p -> p.initDefaultQueryParam(queryParam));
	}

	public void fireVerifyQuery(QueryEvent evt) {
		fireReport(p -> p.verifyQuery(evt));
	}

	public void fireBeforeQuery(ReportQueryParam queryParam) {
		fireReport(p -> p.beforeQuery(queryParam));
	}

	public void fireAfterQuery(ReportQueryParam queryParam) {
		fireReport(p -> p.afterQuery(queryParam));
	}

	public void fireProcessRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		fireReport(p -> p.processRowData(gridPK, rowData, queryParam));
	}

	public void firePackageData(PackageDataEvent packageDataEvent) {
		fireReport(p -> p.packageData(packageDataEvent));
	}

	public void fireFilterContainerInit(FilterContainerInitEvent evt, ReportQueryParam queryParam) {
		fireReport(p -> p.filterContainerInit(evt, queryParam));
	}

	public void fireFilterContainerSearchClick(FilterContainerSearchClickArgs args) {
		fireReport(p -> p.filterContainerSearchClick(args));
	}

	public void fireFilterContainerBeforeF7Select(BeforeFilterF7SelectEvent evt) {
		fireReport(p -> p.filterContainerBeforeF7Select(evt));
	}
}
