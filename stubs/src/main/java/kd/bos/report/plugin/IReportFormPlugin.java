// Stand-in for the platform's IReportFormPlugin: plain; only the members this project calls.
package kd.bos.report.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.BeforeFilterF7SelectEvent;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.report.events.QueryEvent;

/** A report page's form plugin: the report events it may handle; every report method does nothing by default. */
public interface IReportFormPlugin extends IFormPlugin {

	default void initDefaultQueryParam(ReportQueryParam queryParam) {
	}

	default void verifyQuery(QueryEvent evt) {
	}

	default void beforeQuery(ReportQueryParam queryParam) {
	}

	default void afterQuery(ReportQueryParam queryParam) {
	}

	default void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
	}

	default void packageData(PackageDataEvent packageDataEvent) {
	}

	default void filterContainerInit(FilterContainerInitEvent evt, ReportQueryParam queryParam) {
	}

	default void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
	}

	default void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent evt) {
	}
}
