/*
 * Turns a list provider's columns, key fields, filters and paging into a QueryBuilder. The
 * constructor narrows a non-query entity type to the columns in use, plus a bill's version control
 * field. The instance createQueryBuilder then walks the expanded columns. When registration is on,
 * it registers each selected column as a property on a fresh return type named QueryObject;
 * otherwise it only checks the column's name against the entity. Along the way it gathers select
 * names, sort candidates, summed columns and decimal columns, and then adds primary keys, hidden
 * columns of entities already selected, and an order-by. The static createQueryBuilder overloads
 * copy provider state into a new factory before that call and hand the resulting visible columns
 * back to the provider.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IJoinProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.filter.ListSysPublicParameter;
import kd.bos.lang.Lang;
import kd.bos.list.QueryBuilderSelectFields;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class QueryBuilderFactory {
	private static final Log log = LogFactory.getLog(QueryBuilderFactory.class);

	/**
	 * Used only when no column sort or usable explicit expression exists: when set, a non-query
	 * entity gets buildDefaultOrderBy. When clear, a bill that is not basedata and has more than
	 * one primary key field gets "id desc".
	 */
	private boolean isDefaultOrder;

	public boolean isDefaultOrder() {
		return isDefaultOrder;
	}

	public void setDefaultOrder(boolean isDefaultOrder) {
		this.isDefaultOrder = isDefaultOrder;
	}

	/**
	 * 前端传回的列表列字段
	 */
	private List<ListField> listFields = new ArrayList<>();

	public List<ListField> getListFields() {
		return listFields;
	}

	/**
	 * 主键字段
	 */
	private List<ListField> pkFields = new ArrayList<>();

	public List<ListField> getPKFields() {
		return pkFields;
	}

	/**
	 * Registering a simple property reads pkFields.get(0), so this list must hold at least one
	 * field before createQueryBuilder runs in registration mode.
	 */
	public void setPKFields(List<ListField> pkFields) {
		this.pkFields = pkFields;
	}

	/**
	 * 始终选择字段
	 */
	private List<ListField> keyFields = new ArrayList<>();

	public final List<ListField> getKeyFields() {
		return keyFields;
	}

	public void setKeyFields(List<ListField> keyFields) {
		this.keyFields = keyFields;
	}

	/**
	 * 实体类型（二次加工后的实体类型）
	 */
	private EntityType entityType;

	public EntityType getEntityType() {
		return entityType;
	}

	/**
	 * 过滤条件
	 */
	private List<QFilter> qFilters = new ArrayList<>();

	private ListUserOption listUserOption;

	/**
	 * Copied unchanged onto the QueryBuilder by buildQueryBuilder; this class does not read it
	 * otherwise.
	 */
	boolean isNeedResum;

	/**
	 * Comma-separated explicit sort expression; buildOrderBy prefers its valid entries over the
	 * column sorts unless the context forces the default order.
	 */
	private String orderByExpr;
	/**
	 * maxReturnData, start and limit are not checked here and pass unchanged to the QueryBuilder.
	 */
	private int maxReturnData;
	private int start;
	private int limit;
	private static final String BASE_TREE_TPL = "b0d31cea000001ac";
	/**
	 * Null when the factory is built through the public constructor; getOrCreateBillListContext
	 * then supplies an empty context, so its defaults apply.
	 */
	private BillListContext billListContext;
	private boolean isSelectedAllRowsFlag;
	/**
	 * True makes getFieldName register each column on the return type dt. False only checks the
	 * column name against entityType. The static factory sets it to the opposite of the
	 * custom-provider flag.
	 */
	private boolean isRegisterProperty;
	/**
	 * The entity type before narrowing. It is used for the version control field, for resolving
	 * orderByExpr and default sorts, and as the QueryBuilder's entity type. entityType, the
	 * narrowed one, supplies the entity name.
	 */
	private EntityType fullEntityType;
	/**
	 * Resolves a column's source property and registered property name against the narrowed entity
	 * type; both registerProperty and getPropName depend on it.
	 */
	private QueryBuilderSelectFields queryBuilderSelectFields;

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

	protected void setNeedResum(boolean isNeedResum) {
		this.isNeedResum = isNeedResum;
	}

	public String getOrderByExpr() {
		return orderByExpr;
	}

	public void setOrderByExpr(String orderByExpr) {
		this.orderByExpr = orderByExpr;
	}

	public int getMaxReturnData() {
		return maxReturnData;
	}

	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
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

	void setBillListContext(BillListContext billListContext) {
		this.billListContext = billListContext;
	}

	public boolean isSelectedAllRows() {
		return isSelectedAllRowsFlag;
	}

	public void setSelectedAllRows(boolean isSelectedAllRows) {
		this.isSelectedAllRowsFlag = isSelectedAllRows;
	}

	/**
	 * Column keys and the version control field form the set that narrows a non-query entity to a
	 * sub entity type, while a QueryEntityType is kept whole. queryBuilderSelectFields is created
	 * last because it must see the narrowed type.
	 */
	public QueryBuilderFactory(List<ListField> listFields, EntityType entityType, boolean isRegisterProperty) {
		this.listFields = listFields;
		Set<String> selectFields = new HashSet<>(16);
		for (ListField listField : listFields) {
			selectFields.add(listField.getListFieldKey());
		}
		for (ListField listField : getKeyFields()) {
			selectFields.add(listField.getListFieldKey());
		}
		for (ListField listField : getKeyFields()) {
			selectFields.add(listField.getListFieldKey());
		}
		this.fullEntityType = entityType;
		// Adding the version control field here keeps it in the narrowed type, so
		// createQueryBuilder can later select it as an extra column.
		addNameVersionControlFields(fullEntityType, selectFields::add);
		if (!(entityType instanceof QueryEntityType)) {
			this.entityType = entityType.getSubEntityType(selectFields);
		} else {
			this.entityType = entityType;
		}
		this.isRegisterProperty = isRegisterProperty;
		this.queryBuilderSelectFields=new QueryBuilderSelectFields(getEntityType());
	}

	/**
	 * Passes the version control field name to addFunc only for bill entity types whose value is
	 * not blank; any other type leaves addFunc uncalled.
	 */
	private void addNameVersionControlFields(EntityType entityType, Consumer<String> addFunc) {
		if (entityType instanceof BillEntityType) {
			String dateField = ((MainEntityType) entityType).getVersionControl();
			if (StringUtils.isNotBlank(dateField)) {
				addFunc.accept(dateField);
			}
		}
	}

	public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit,
			boolean isCustomListDataProvider) {
		// The three-flag overloads differ only in which BillListContext flags they set; the rest
		// of the context keeps its default values.
		BillListContext billListContext = new BillListContext();
		billListContext.setSelectedAllRows(false);
		return createQueryBuilder(provider, start, limit, new QueryBuilderContext(isCustomListDataProvider, billListContext));
	}

	public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit,
			boolean isCustomListDataProvider, boolean isSelectedAllRows) {
		BillListContext billListContext = new BillListContext();
		billListContext.setSelectedAllRows(isSelectedAllRows);
		return createQueryBuilder(provider, start, limit, new QueryBuilderContext(isCustomListDataProvider, billListContext));
	}

	public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit,
			boolean isCustomListDataProvider, boolean isSelectedAllRows, boolean isDefaultOrder) {
		BillListContext billListContext = new BillListContext();
		billListContext.setSelectedAllRows(isSelectedAllRows);
		billListContext.setDefaultOrder(isDefaultOrder);
		return createQueryBuilder(provider, start, limit, new QueryBuilderContext(isCustomListDataProvider, billListContext));
	}

	/**
	 * Registration is switched on unless the provider is custom. Every setter runs before the
	 * instance createQueryBuilder, because the walk reads pkFields, keyFields, filters and both
	 * flags.
	 */
	public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit,
			QueryBuilderContext queryBuilderContext) {
		QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory(provider.getListFields(),
				provider.getEntityType(), !queryBuilderContext.isCustomListDataProvider());
		queryBuilderFactory.setBillListContext(queryBuilderContext.getBillListContext());
		queryBuilderFactory.setKeyFields(provider.getKeyFields());
		queryBuilderFactory.setPKFields(provider.getPKFields());
		queryBuilderFactory.setQFilters(provider.getQFilters());
		queryBuilderFactory.setStart(start);
		queryBuilderFactory.setLimit(limit);
		queryBuilderFactory.setMaxReturnData(provider.getMaxReturnData());
		queryBuilderFactory.setNeedResum(provider.isNeedResum());
		queryBuilderFactory.setListUserOption(provider.getListUserOption());
		queryBuilderFactory.setOrderByExpr(provider.getOrderByExpr());
		queryBuilderFactory.setSelectedAllRows(queryBuilderContext.getBillListContext().isSelectedAllRows());
		queryBuilderFactory.setDefaultOrder(queryBuilderContext.getBillListContext().isDefaultOrder());
		QueryBuilder queryBuilder = queryBuilderFactory.createQueryBuilder();
		// The provider receives the visible columns after sorting, which includes primary keys and
		// business columns as well as the selected ones.
		provider.setVisibleSelectFieldList(queryBuilder.getVisibleSelectFieldList());
		return queryBuilder;
	}

	/** 创建QueryBuilder */
	public QueryBuilder createQueryBuilder() {
		List<String> selectFields = new ArrayList<>(10);
		List<String> sortFields = new ArrayList<>(10);
		List<ListField> visibleSelectFieldList = new ArrayList<>(10);
		List<ListField> summaryFields = new ArrayList<>(10);
		List<ListField> myPKFields = new ArrayList<>(10);
		List<ListField> decimalFields = new ArrayList<>(10);
		List<ListField> selectFieldList = new ArrayList<>(10);
		List<ListField> sortFieldList = new ArrayList<>(10);
		Set<String> entityNames = new HashSet<>();
		// dt starts empty; registerProperty adds one property per selected column and it becomes
		// the QueryBuilder's return entity type.
		MainEntityType dt = new MainEntityType();
		dt.setName("QueryObject");
		String seqField = null;
		// Visible dynamic text columns go straight into visibleSelectFieldList, hidden ones are
		// dropped, and every other column passes on for expansion.
		List<ListField> mixedSelectFieldList = splitListFields(visibleSelectFieldList);
		List<ListField> expandListFields = EntityTypeUtil.expandListFields(mixedSelectFieldList);
		
		// The version control field joins the walk as an extra column whose key and field name are
		// the same, and dt records it as its version control field.
		addNameVersionControlFields(fullEntityType, dateField -> {
			dt.setVersionControl(dateField);
			ListField field = new ListField(dateField);
			field.setFieldName(dt.getVersionControl());
			expandListFields.add(field);
		});
		for (ListField listField : expandListFields) {
			// Business columns are shown but never selected. Primary key columns are left to
			// buildSelectPKFields unless all rows are being selected; in that case a key column
			// falls through and is registered like any other column.
			if (pkFields.contains(listField) && !this.isSelectedAllRowsFlag || listField.isListBusinessField()) {
                if (listField.isListBusinessField()) {
                    visibleSelectFieldList.add(listField);
                }
				continue;
			}
			// A seq column never enters selectFields; its registered or plain field name is kept
			// as seqField, and in registration mode that name may be null.
			if (listField.isSeq()) {
				if (isRegisterProperty) {
					seqField = registerProperty(dt, listField);
				} else {
					seqField = listField.getFieldName();
				}
				visibleSelectFieldList.add(listField);
				continue;
			}
			// Equal columns are handled once. Hidden ones wait in selectFieldList until after the
			// primary keys, because only then are the selected entities known.
			if (!selectFieldList.contains(listField)) {
				selectFieldList.add(listField);
                if (listField.isVisible()) {
                    registerListField(selectFields, sortFields, visibleSelectFieldList, summaryFields, decimalFields, sortFieldList, entityNames, dt, listField);
                }
			}
		}
		// Passing visibleSelectFieldList makes each valid key column visible as well as selected,
		// and the keys follow the visible columns in selectFields.
		buildSelectPKFields(selectFields, visibleSelectFieldList, myPKFields, dt);
		// Second pass over hidden columns: one is registered only if a selected column already
		// recorded its entity. For example, a hidden column of an entry is fetched only when some
		// visible column of that entry was. Columns with an empty entity name are skipped.
		for (ListField listField : selectFieldList) {
			if (listField.isSeq() || listField.isVisible() || !entityNames.contains(listField.getEntityName())) {
                   continue;
            }
            registerListField(selectFields, sortFields, visibleSelectFieldList, summaryFields, decimalFields,
                    sortFieldList, entityNames, dt, listField);
		}
		// The order-by is built last because it keeps only sorts whose property ended up in
		// selectFields.
		String orderBy = buildOrderBy(selectFields, sortFields, sortFieldList, entityNames);

		// Sorting here sets the display order and does not change the select list.
		sortByList(visibleSelectFieldList);
		// qFilters must not be null, since its array copy is taken here and again in
		// buildQueryBuilder.
		QueryBuilder queryBuilder = new QueryBuilder(summaryFields, String.join(",", selectFields),
				qFilters.toArray(new QFilter[0]), orderBy, start, limit, entityType, visibleSelectFieldList);
		buildQueryBuilder(queryBuilder, myPKFields, decimalFields, dt, seqField);
		return queryBuilder;
	}

	/**
	 * Orders columns by their index in listFields, with columns absent from it placed last.
	 * Collections.sort is stable, so absent columns keep their relative order. For example,
	 * listFields [a, b] and visible [pk, b, a] give [a, b, pk].
	 */
	private void sortByList(List<ListField> visibleSelectFieldList) {
		Collections.sort(visibleSelectFieldList, (o1, o2) -> {
			int io1 = listFields.indexOf(o1), io2 = listFields.indexOf(o2);
			if (io1 == -1) {
				return io2 == -1 ? 0 : 1;
			}
			if (io2 == -1) {
				return -1;
			}
			return io1 - io2;
		});
	}

	private List<ListField> splitListFields(List<ListField> visibleSelectFieldList) {
		List<ListField> selectFieldList = new ArrayList<>();
		for (ListField listField : listFields) {
			if(listField instanceof DynamicTextListField){
				if(listField.isVisible()){
					selectFieldList.add(listField);
					visibleSelectFieldList.add(listField);
				}
			}else{
				selectFieldList.add(listField);
			}
		}
		return selectFieldList;
	}

	/**
	 * A null field name means the column is shown but not selected, summed or sorted. Summing
	 * needs getSummary() == SummaryType.SUM, and encrypted or desensitized simple properties are left out.
	 */
	private void registerListField(List<String> selectFields, List<String> sortFields,
			List<ListField> visibleSelectFieldList, List<ListField> summaryFields, List<ListField> decimalFields,
			List<ListField> sortFieldList, Set<String> entityNames, DynamicObjectType dt, ListField listField) {
		// In registration mode this call also adds the property to dt and binds listField to it; a
		// null result means the column could not be resolved.
		String fieldName = getFieldName(dt, listField);
		// The column is shown even when fieldName is null; only selecting, summing and sorting
		// depend on a name.
		if (!visibleSelectFieldList.contains(listField)) {
			visibleSelectFieldList.add(listField);
		}
		if (fieldName != null) {
			if (!selectFields.contains(fieldName)) {
				selectFields.add(fieldName);
			}
			// Recorded entity names later decide which hidden columns and which sorts survive, so
			// only columns that were really selected add them.
			if (StringUtils.isNotEmpty(listField.getEntityName())) {
				entityNames.add(listField.getEntityName());
			}
			if (listField.getSummary() == SummaryType.SUM.getValue() && !summaryFields.contains(listField)) {
				boolean isSummaryField = true;
                // The privacy check applies only when the source property is simple. A complex or
                // collection source is summed whenever its summary type asks for it.
                if(listField.getSrcFieldProp() instanceof ISimpleProperty){
                    ISimpleProperty prop = (ISimpleProperty)listField.getSrcFieldProp();
                    if(prop.isEncrypt()
                            || PrivacyCenterUtils.isDesensitizeField(prop, Lang.get().toString(), "FORM", null)
                            || PrivacyCenterUtils.isEncryptField(prop)){
                        log.info("加密和脱敏字段不参与合计，prop is {}", prop.getName());
                        //加密字段不参与合计
                        isSummaryField = false;
                    }
                }
				if (isSummaryField) {
					summaryFields.add(listField);
				}
			}
            // The sort check runs for every named column, and the FilterField it returns also
            // decides whether the column is a decimal column.
            FilterField filterField = collectSortFieldList(sortFields, sortFieldList, listField, fieldName);
			if (filterField != null) {
				if (filterField.getFieldProp() instanceof DecimalProp && !decimalFields.contains(listField)) {
					decimalFields.add(listField);
				}
			}
		}
	}

    /**
     * Only the sort candidate is recorded here. A column qualifies when it resolves against the
     * narrowed entity with an alias, has a real sort type, is neither encrypted nor desensitized
     * without search, and, for query entity types, is not under a multi-basedata parent.
     */
    private FilterField collectSortFieldList(List<String> sortFields, List<ListField> sortFieldList,
            ListField listField, String fieldName) {
        FilterField filterField = FilterField.create((MainEntityType) this.getEntityType(), listField.getListFieldKey());
        if (filterField != null
                && !filterField.isFieldPropAliasEmpty()
                && listField.getSortType() != null
                && listField.getSortType() != SortType.NotOrder
                && !sortFields.contains(fieldName)
                && !filterField.isDesenAndNoSearch()
                && !filterField.isEncryptField()
                && (!(this.getEntityType() instanceof QueryEntityType) ||
                        !(filterField.getLatestParent() instanceof MulBasedataProp))) {
            sortFieldList.add(listField);
        }
        return filterField;
    }

	/**
	 * A candidate becomes a clause only if its entity was selected and its registered property
	 * name is in selectFields. The clause itself uses the column's field name followed by the sort
	 * type's enum constant name.
	 */
	private String buildOrderBy(List<String> selectFields, List<String> sortFields, List<ListField> sortFieldList,
			Set<String> entityNames) {
		for (ListField listField : sortFieldList) {
			if (entityNames.contains(listField.getEntityName())) {
				String propName = getPropName(listField);
				if (selectFields.contains(propName)) {
					sortFields.add(String.format("%s %s", listField.getFieldName(), listField.getSortType().name()));
				}
			}
		}
        return buildOrderBy(sortFields, entityNames);
    }

	/**
	 * Returns the name registerProperty would use for this column, which can differ from the
	 * column's field name.
	 */
	private String getPropName(ListField listField) {
		IDataEntityProperty srcFieldProp = queryBuilderSelectFields.getSrcFieldProp(listField);
		return queryBuilderSelectFields.getPropName(listField,srcFieldProp);
	}

	/**
	 * Takes the valid primary key columns for the narrowed entity and the current visible list.
	 * Each one with a resolvable name is added to the visible list, to myPKFields and to
	 * selectFields, with no duplicates in any of them.
	 */
	private void buildSelectPKFields(List<String> selectFields, List<ListField> selectFieldList,
			List<ListField> myPKFields, DynamicObjectType dt) {
		List<ListField> validPkFields = EntityTypeUtil.getValidPkFields(getEntityType(), selectFieldList);
		for (ListField listField : validPkFields) {
			String fieldName = getFieldName(dt, listField);
			if (fieldName != null) {
				if (!selectFieldList.contains(listField)) {
					selectFieldList.add(listField);
				}
				if (!myPKFields.contains(listField)) {
					myPKFields.add(listField);
				}
				if (!selectFields.contains(fieldName)) {
					selectFields.add(fieldName);
				}
			}
		}
	}

	/**
	 * Returns null in two cases: when registration finds no source property, and when validation
	 * rejects the column. Callers treat null as not selected.
	 */
	private String getFieldName(DynamicObjectType dt, ListField listField) {
		String fieldName = null;
		if (isRegisterProperty) {
			fieldName = registerProperty(dt, listField);
		} else {
			IDataEntityProperty srcFieldProp = QueryBuilderSelectFields.getSelectProp(entityType,
					listField.getFieldName());
			if (!QueryBuilderSelectFields.isNotValidField(listField, srcFieldProp)) {
				fieldName = listField.getFieldName();
			}
		}
		return fieldName;
	}

	private BillListContext getOrCreateBillListContext() {
		if (billListContext == null) {
			billListContext = new BillListContext();
		}
		return billListContext;
	}

	/**
	 * Must run after the QueryBuilder constructor, because it overwrites or completes what the
	 * constructor took, such as the entity type and filters.
	 */
	private void buildQueryBuilder(QueryBuilder queryBuilder, List<ListField> myPKFields,
			List<ListField> decimalFields, DynamicObjectType dt, String seqField) {
		// Need-resum, max rows and the user option's merge-row flag come from the provider, kept on
		// this factory; selected-all, route and archive keys, group-by sums and timeout come from
		// the context.
		queryBuilder.setNeedResum(isNeedResum);
		queryBuilder.setDecimalFields(decimalFields);
		// The name comes from the narrowed type, while the entity type set next is the full one.
		queryBuilder.setEntityName(entityType.getName());
		queryBuilder.setEntityType(fullEntityType);
		queryBuilder.setPkFields(myPKFields);
		queryBuilder.setSeqField(seqField);
		queryBuilder.setReturnEntityType(dt);
		queryBuilder.setFilters(qFilters.toArray(new QFilter[0]));
		// Without a user option, rows are never merged.
		queryBuilder.setMergeRow(listUserOption != null && listUserOption.isMergeRow());
		queryBuilder.setMaxReturnData(maxReturnData);
		queryBuilder.setSelectedAllRows(getOrCreateBillListContext().isSelectedAllRows());
		queryBuilder.setRouteKey(getOrCreateBillListContext().getRouteKey());
		queryBuilder.setAchiveKey(getOrCreateBillListContext().getAchiveKey());
		queryBuilder.setGroupBySumFields(getOrCreateBillListContext().getGroupBySumFields());
		queryBuilder.setTimeOutSecends(getOrCreateBillListContext().getTimeOutSecends());
	}

	private String buildOrderBy(List<String> sortFields, Set<String> entityNames) {
		String orderBy = String.join(",", sortFields);
		// An explicit orderByExpr wins unless the default order is forced. Each comma-separated entry
		// is checked by its first token: for "billno desc, entry.qty" the keys are "billno" and
		// "entry.qty". If no entry is valid, the column sorts stay.
		if (!getOrCreateBillListContext().isDefaultOrderByForce() && StringUtils.isNotBlank(orderByExpr)) {
			String[] splits = orderByExpr.split(",");
			List<String> validOrderByList = new ArrayList<>();
			for (String orderField : splits) {
				// Each entry resolves against the full entity type. A first token that finds no
				// field yields a null FilterField, so that entry is dropped.
				FilterField filterField = FilterField.create((MainEntityType) this.fullEntityType, orderField.trim().split(" ")[0].trim());
				// For a normal entity, an entry is kept only when its property's parent entity was
				// selected. For a query entity, any resolvable entry with an alias is kept.
				if (filterField != null && !filterField.isFieldPropAliasEmpty()
					&& entityNames.contains(filterField.getSrcFieldProp().getParent().getName())) {
					// 过滤掉不在选择字段列表中的字段
					validOrderByList.add(orderField);
				} else if (filterField != null && !filterField.isFieldPropAliasEmpty() && (this.getEntityType() instanceof QueryEntityType)) {
					validOrderByList.add(orderField);
				}
			}
			// A non-blank orderByExpr whose entries are all invalid leaves the column sorts,
			// possibly empty, and skips both fallbacks below.
			if (!validOrderByList.isEmpty()) {
				orderBy = String.join(",", validOrderByList);
			}
		} else if (StringUtils.isBlank(orderBy) && this.isDefaultOrder && !(this.getEntityType() instanceof QueryEntityType)) {
			// 指定默认排序字段
			orderBy = buildDefaultOrderBy(entityNames);
		} else if (StringUtils.isBlank(orderBy) && !isDefaultOrder && this.getEntityType() instanceof BillEntityType
			&& !(this.getEntityType() instanceof BasedataEntityType) && this.getPKFields().size() > 1) { // 表头和表体，按照单据ID倒序排
			// Only reached when the column sorts are empty and no explicit expression applies.
			orderBy = "id desc";
		}
		return orderBy;
	}

	/**
	 * Builds a base key from the entity kind: basedata sorts by primary key descending when the
	 * custom parameter enableBasedataOrderById is "1", otherwise by number property. A bill with a
	 * bill number sorts by primary key descending; anything else sorts by primary key. It then
	 * appends entry and sub-entry seq sorts.
	 */
	private String buildDefaultOrderBy(Set<String> entityNames) {
		String orderBy = "";
		if (fullEntityType instanceof BasedataEntityType) { // 基础资料，按编号正序排
			BasedataEntityType basedataEntityType = (BasedataEntityType) fullEntityType;
			Map<String, String> enableF7SchemeMap = (Map)ListSysPublicParameter.loadCustom("enableBasedataOrderById");
			// A missing parameter map or key counts as "0", which selects the number property.
			if (enableF7SchemeMap != null && "1".equals(enableF7SchemeMap.getOrDefault("enableBasedataOrderById", "0"))) {
				orderBy = String.format("%s desc", basedataEntityType.getPrimaryKey().getName());
			} else {
				orderBy = String.format("%s", basedataEntityType.getNumberProperty());
			}
		} else if (fullEntityType instanceof BillEntityType &&
			StringUtils.isNotEmpty(((BillEntityType) fullEntityType).getBillNo())) { // 表头倒序排
			BillEntityType billEntityType = (BillEntityType) fullEntityType;
			orderBy = String.format("%s desc", billEntityType.getPrimaryKey().getName());
		}
		// 表头排序为空时，按主键排序
		if (StringUtils.isEmpty(orderBy)) {
			orderBy = fullEntityType.getPrimaryKey().getName();
		}
		// 当选择字段有表体字段时，追加表体seq排序
		if (this.getPKFields().size() > 1 && StringUtils.isNotBlank(orderBy)) {
			// The entry name is the first dot segment of the second key field. For
			// "entryentity.id" that gives "entryentity", and ",entryentity.seq" is appended only
			// if it is an entry with an alias and was selected.
			String entryEntityName = this.getPKFields().get(1).getFieldName().split("\\.")[0];
			IDataEntityProperty findProperty = fullEntityType.findProperty(entryEntityName);
			if (findProperty instanceof EntryProp &&
				StringUtils.isNotEmpty(((EntryProp) findProperty).getItemType().getAlias()) && entityNames.contains(entryEntityName)) {
				orderBy = orderBy + "," + entryEntityName + ".seq";
			}
		}
		// 当选择字段有分录下的分录时，追加子级分录seq排序
		if (this.getPKFields().size() > 2 && StringUtils.isNotBlank(orderBy)) {
			String entryEntityName = this.getPKFields().get(1).getFieldName().split("\\.")[0];
			// The sub-entry name is the second dot segment of the third key field, so that name
			// needs at least one dot. For "entryentity.subentry.id" this appends
			// ",entryentity.subentry.seq".
			String subEntryEntityName = this.getPKFields().get(2).getFieldName().split("\\.")[1];
			IDataEntityProperty findProperty = fullEntityType.findProperty(subEntryEntityName);
			if (findProperty instanceof EntryProp &&
				StringUtils.isNotEmpty(((EntryProp) findProperty).getItemType().getAlias()) && entityNames.contains(entryEntityName)) {
				orderBy = orderBy + "," + entryEntityName + "." + subEntryEntityName + ".seq";
			}
		}
		return orderBy;
	}

	/**
	 * Dispatches by the kind of source property. A missing source, or a property that is neither
	 * simple, complex nor collection, yields null, and the column is then not selected.
	 */
	private String registerProperty(DynamicObjectType dt, ListField listField) {
		IDataEntityProperty srcFieldProp = queryBuilderSelectFields.getSrcFieldProp(listField);
		if (srcFieldProp == null) {
			return null;
		}
		String propName = queryBuilderSelectFields.getPropName(listField,srcFieldProp);
		if (srcFieldProp instanceof ISimpleProperty) {
			return registerProperty(dt, listField, (ISimpleProperty) srcFieldProp, propName);
		} else if (srcFieldProp instanceof IComplexProperty) {
			return registerProperty(dt, listField, (IComplexProperty) srcFieldProp, propName);
		} else if (srcFieldProp instanceof ICollectionProperty) {
			return registerProperty(dt, listField, (ICollectionProperty) srcFieldProp, propName);
		}
		return null;
	}

	//逐级解析关联属性的路径，将末级简单属性注册到返回类型
	private String registerJoinProperty(DynamicObjectType dt, ListField listField, IComplexProperty srcFieldProp,
			String fieldName) {
		IDataEntityType complexType = srcFieldProp.getComplexType();
		// Strips the first path segment and looks up the rest in the joined type. For "a.b.c", the
		// key becomes "b.c" and then "c" on recursion, until a non-complex leaf is registered as a
		// simple property.
		int index = fieldName.indexOf(".") + 1;
		String key = fieldName.substring(index);
		IDataEntityProperty property = QueryBuilderSelectFields.getSelectProp((EntityType) complexType,key);
		if (property instanceof IComplexProperty) {
			return registerJoinProperty(dt, listField, (IComplexProperty) property, key);
		} else {
			String propName = queryBuilderSelectFields.getPropName(listField,property);
			return registerProperty(dt, listField, (ISimpleProperty) property, propName);
		}
	}

	/** 注册ICollectionProperty字段 */
	private String registerProperty(DynamicObjectType dt, ListField listField, ICollectionProperty srcFieldProp,
			String propName) {
		// A property already registered under propName is reused, so two columns with the same
		// name share one property.
		Object property = dt.getProperty(propName);
		if (property == null) {
			// The new instance has the source's own class and is cast to MulBasedataProp, so only
			// multi-basedata collection sources can be registered here.
			MulBasedataProp baseProp = (MulBasedataProp) TypesContainer.createInstance(srcFieldProp.getClass());
			baseProp.setItemType(srcFieldProp.getItemType());
			baseProp.setAlias(srcFieldProp.getAlias());
			baseProp.setName(propName);
			property = baseProp;
			dt.registerCollectionProperty(baseProp);
		}
		// The column is rebound to the property and its source each time, even when the property
		// already existed.
		listField.setFieldProp((IDataEntityProperty) property);
		listField.setSrcFieldProp(srcFieldProp);
		return propName;
	}

	/** 注册IComplexProperty字段 */
	private String registerProperty(DynamicObjectType dt, ListField listField, IComplexProperty srcFieldProp,
			String propName) {
		if (srcFieldProp instanceof IJoinProperty) {
			// Join properties are resolved along the column's full field name instead of propName.
			return registerJoinProperty(dt, listField, srcFieldProp, listField.getFieldName());
		}
		IDataEntityProperty fieldProp = dt.getProperty(propName);
		if (fieldProp == null) {
			// 注册引用类型
			String refIdPropName = (((this.getEntityType() instanceof QueryEntityType) ? propName : srcFieldProp.getName()) + "_Id");
			Object propInstance = TypesContainer.createInstance(srcFieldProp.getClass());
			if (propInstance instanceof RefBillProp) {
				RefBillProp refBillProp = (RefBillProp) propInstance;
				refBillProp.setName(propName);
				// The reference itself is db-ignored. The row carries its value through the cloned
				// id property registered next, named refIdPropName.
				refBillProp.setDbIgnore(true);
				refBillProp.setRefIdPropName(refIdPropName);
				refBillProp.setComplexType(srcFieldProp.getComplexType());
				dt.addProperty(refBillProp);
				fieldProp = refBillProp;
				// 注册引用id属性
				DynamicSimpleProperty refIdProp = (DynamicSimpleProperty) EntityItemTypes
					.clone(((RefBillProp) srcFieldProp).getRefIdProp());
				refIdProp.setName(refIdPropName);
				refBillProp.setRefIdProp(refIdProp);
				dt.registerSimpleProperty(refIdProp);
			} else {
				BasedataProp baseProp = (BasedataProp) propInstance;
				baseProp.setName(propName);
				baseProp.setDbIgnore(true);
				baseProp.setRefIdPropName(refIdPropName);
				// The item type field name is turned into its full field name through the narrowed
				// entity. It stays as written when it is blank or cannot be resolved.
				if (baseProp instanceof ItemClassProp) {
					String itemTypePropName = ((ItemClassProp) srcFieldProp).getTypePropName();
					if (StringUtils.isNotBlank(itemTypePropName)) {
						FilterField itemTypeFld = FilterField.create((MainEntityType) this.entityType, itemTypePropName);
						if (itemTypeFld != null) {
							itemTypePropName = itemTypeFld.getFullFieldName();
						}
					}
					((ItemClassProp) baseProp).setTypePropName(itemTypePropName);
				} else {
					baseProp.setComplexType(srcFieldProp.getComplexType());
				}
				// Flex properties also copy their flex type, base property key and display
				// property, which the plain basedata copy does not carry.
				if (baseProp instanceof FlexProp) {
					((FlexProp) baseProp).setFlexTypeId(((FlexProp) srcFieldProp).getFlexTypeId());
					((FlexProp) baseProp).setBasePropertyKey(((FlexProp) srcFieldProp).getBasePropertyKey());
					((FlexProp) baseProp).setDisplayProp(((FlexProp) srcFieldProp).getDisplayProp());
				}
				dt.addProperty(baseProp);
				fieldProp = baseProp;
				// 注册基础资料id属性
				DynamicSimpleProperty refIdProp = (DynamicSimpleProperty) EntityItemTypes
					.clone(((BasedataProp) srcFieldProp).getRefIdProp());
				// The cloned basedata id property is renamed to refIdPropName.
				refIdProp.setName(refIdPropName);
				baseProp.setRefIdProp(refIdProp);
				dt.registerSimpleProperty(refIdProp);
			}
		}
		listField.setFieldProp(fieldProp);
		listField.setSrcFieldProp(srcFieldProp);
		return propName;
	}

	/** 注册ISimpleProperty字段 */
	private String registerProperty(DynamicObjectType dt, ListField listField, ISimpleProperty srcFieldProp, String alias) {
		// An existing property with the same alias is reused, so the registration steps below run
		// once per alias.
		IDataEntityProperty simpleProp = dt.getProperty(alias);
		if (simpleProp == null) {
			Object dynProp = null;
			Class<?> propertyType = srcFieldProp.getPropertyType();
			// 针对多语言属性做特殊化处理
			if (propertyType == ILocaleString.class) {
				propertyType = String.class;
			}
			if (srcFieldProp instanceof ItemClassTypeProp){
			    ItemClassTypeProp newProp = new ItemClassTypeProp();
			    ItemClassTypeProp srcProp = (ItemClassTypeProp)srcFieldProp;
			    newProp.setBaseEntityIds(srcProp.getBaseEntityIds());
			    newProp.setComboItems(srcProp.getComboItems());
			    newProp.getItemTypes().putAll(srcProp.getItemTypes());
			    newProp.setName(alias);
			    dynProp = newProp;
			}else{
			    dynProp = new DynamicSimpleProperty(alias, propertyType, null);
			}
			// The new property is flagged as primary key when the column matches the first key
			// field by name, ignoring case.
			if (pkFields.get(0).getFieldName().equalsIgnoreCase(listField.getFieldName())) {
				((DynamicSimpleProperty) dynProp).setPrimaryKey(true);
			}
			((DynamicSimpleProperty) dynProp).setDbType(srcFieldProp.getDbType());
			simpleProp = dt.registerSimpleProperty((DynamicSimpleProperty) dynProp);
		}
		listField.setFieldProp(simpleProp);
		listField.setSrcFieldProp(srcFieldProp);
		// The first key field and the first always-selected field whose name matches the alias,
		// ignoring case, are bound to the same property. This lets key handling later read values
		// from the return type.
		for (ListField pkField : pkFields) {
			if (alias.equalsIgnoreCase(pkField.getFieldName())) {
				pkField.setFieldProp(simpleProp);
				pkField.setSrcFieldProp(srcFieldProp);
				break;
			}
		}
		for (ListField keyField : keyFields) {
			if (alias.equalsIgnoreCase(keyField.getFieldName())) {
				keyField.setFieldProp(simpleProp);
				keyField.setSrcFieldProp(srcFieldProp);
				break;
			}
		}
		return alias;
	}
}
