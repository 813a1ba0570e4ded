// Stand-in for the platform's IListModel: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.permission.api.FieldControlRules;

/** The data model of a list. */
public interface IListModel {

	EntityType getDataEntityType();

	void setListFields(List<ListField> listFields);

	void setPageId(String pageId);

	void setFilterParameter(FilterParameter parameter);

	Map<String, Object> getQingData(int start, int limit);

	void setProvider(IListDataProvider provider);

	void setListModelContext(ListModelContext listModelContext);

	void setEntityId(String entityId);

	void setDataEntityType(EntityType entityType);

	void setLookup(boolean lookup);

	void setListUserOption(ListUserOption listUserOption);

	void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners);

	void setBeforePackageDataListeners(List<BeforePackageDataListener> beforePackageDataListeners);

	void setFieldCotnrolRules(FieldControlRules fieldControlRules);

	Map<String, Object> getData(int start, int limit);

	void queryExportData(int start, int limit);

	QueryResult getQueryResult();

	int getRealCount();

	int getBillDataCount();

	List<SummaryResult> getSummaryResults();
}
