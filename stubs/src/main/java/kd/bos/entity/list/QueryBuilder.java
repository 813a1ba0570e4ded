// Stand-in for the platform's QueryBuilder: plain; only the members this project calls.
package kd.bos.entity.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;

/** Everything a list query needs: entity, select fields, filters, order, paging, sums and the row type returned. */
public class QueryBuilder implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ListField> sumFields = new ArrayList<>();
	private String selectFields;
	private QFilter[] filters = new QFilter[0];
	private String orderBys;
	private int start;
	private int limit;
	private EntityType entityType;
	private List<ListField> visibleSelectFieldList = new ArrayList<>();
	private boolean needResum;
	private List<ListField> decimalFields = new ArrayList<>();
	private String entityName;
	private List<ListField> pkFields = new ArrayList<>();
	private String seqField;
	private DynamicObjectType returnEntityType;
	private boolean mergeRow;
	private int maxReturnData;
	private boolean selectedAllRows;
	private String routeKey;
	private String achiveKey;
	private List<String> groupBySumFields;
	private int timeOutSecends;
	private String groupBy;

	public QueryBuilder() {
	}

	public QueryBuilder(List<ListField> sumFields, String selectFields, QFilter[] filters, String orderBys, int start,
			int limit, EntityType entityType, List<ListField> visibleSelectFieldList) {
		this.sumFields = sumFields;
		this.selectFields = selectFields;
		this.filters = filters;
		this.orderBys = orderBys;
		this.start = start;
		this.limit = limit;
		this.entityType = entityType;
		this.visibleSelectFieldList = visibleSelectFieldList;
	}

	public List<ListField> getSumFields() {
		return sumFields;
	}

	public void setSumFields(List<ListField> sumFields) {
		this.sumFields = sumFields;
	}

	/** The names of the sum fields. */
	public List<String> getQuerySumFields() {
		List<String> names = new ArrayList<>();
		if (sumFields != null) {
			for (ListField field : sumFields) {
				names.add(field.getFieldName());
			}
		}
		return names;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}

	public QFilter[] getFilters() {
		return filters;
	}

	public void setFilters(QFilter[] filters) {
		this.filters = filters;
	}

	public String getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(String orderBys) {
		this.orderBys = orderBys;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public List<ListField> getVisibleSelectFieldList() {
		return visibleSelectFieldList;
	}

	public boolean isNeedResum() {
		return needResum;
	}

	public void setNeedResum(boolean needResum) {
		this.needResum = needResum;
	}

	public void setDecimalFields(List<ListField> decimalFields) {
		this.decimalFields = decimalFields;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public List<ListField> getPkFields() {
		return pkFields;
	}

	public void setPkFields(List<ListField> pkFields) {
		this.pkFields = pkFields;
	}

	public void setSeqField(String seqField) {
		this.seqField = seqField;
	}

	public DynamicObjectType getReturnEntityType() {
		return returnEntityType;
	}

	public void setReturnEntityType(DynamicObjectType returnEntityType) {
		this.returnEntityType = returnEntityType;
	}

	public boolean isMergeRow() {
		return mergeRow;
	}

	public void setMergeRow(boolean mergeRow) {
		this.mergeRow = mergeRow;
	}

	public int getMaxReturnData() {
		return maxReturnData;
	}

	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
	}

	public boolean isSelectedAllRows() {
		return selectedAllRows;
	}

	public void setSelectedAllRows(boolean selectedAllRows) {
		this.selectedAllRows = selectedAllRows;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public String getAchiveKey() {
		return achiveKey;
	}

	public void setAchiveKey(String achiveKey) {
		this.achiveKey = achiveKey;
	}

	public List<String> getGroupBySumFields() {
		return groupBySumFields;
	}

	public void setGroupBySumFields(List<String> groupBySumFields) {
		this.groupBySumFields = groupBySumFields;
	}

	public int getTimeOutSecends() {
		return timeOutSecends;
	}

	public void setTimeOutSecends(int timeOutSecends) {
		this.timeOutSecends = timeOutSecends;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}
}
