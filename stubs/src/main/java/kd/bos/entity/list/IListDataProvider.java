// Stand-in for the platform's IListDataProvider: plain; only the members this project calls.
package kd.bos.entity.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.orm.query.QFilter;

/** Supplies the rows, counts and totals of a list from the QueryBuilder set on it. */
public interface IListDataProvider {

	EntityType getEntityType();

	void setEntityType(EntityType entityType);

	List<ListField> getListFields();

	void setListFields(List<ListField> listFields);

	List<ListField> getPKFields();

	void setPKFields(List<ListField> pkFields);

	List<ListField> getKeyFields();

	void setKeyFields(List<ListField> keyFields);

	/** The provider's own filters; a mutable list. */
	List<QFilter> getQFilters();

	String getOrderByExpr();

	void setOrderByExpr(String orderByExpr);

	void setCustomListDataProvider(boolean customListDataProvider);

	void setForceSqlQuery(boolean forceSqlQuery);

	int getMaxReturnData();

	boolean isNeedResum();

	ListUserOption getListUserOption();

	void setQueryBuilder(QueryBuilder queryBuilder);

	List<ListField> getVisibleSelectFieldList();

	void setVisibleSelectFieldList(List<ListField> visibleSelectFieldList);

	DynamicObjectCollection getData(int start, int limit);

	QueryResult getQueryResult();

	int getMaxCount();

	int getRealCount();

	boolean isExceedMaxCount();

	int getBillDataCount();

	List<SummaryResult> getSummaryResults();
}
