/*
 * Backs a bill list page. It keeps list settings in a shared BillListContext, builds an
 * IListDataProvider from the chosen list fields and filter parameter, and turns each fetched page
 * of DynamicObject rows into the row arrays the list view reads. setListFields must run before any
 * query, because it calls initListDataProvider, which creates or resets the provider and loads its
 * filters. The data, count and summary methods then call setQueryBuilder and run the provider
 * inside a thread sync context, a read/write context and an archive route; getData maps the
 * archive route only when a route key is set. getData hands the fetched page to packageData, which
 * builds column descriptors and a column index map, then formats, desensitizes and field-controls
 * each cell and calls the registered listeners.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bdsync.BDSyncThreadContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.db.splittingread.RW;
import kd.bos.db.splittingread.RWContext;
import kd.bos.db.splittingread.RWScenes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.ExtendedEntityTypeByFlexPropResult;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.QueryType;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.RegisterPropertyArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.flex.FlexBDFilter;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.FormatRowData;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.NumberColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.CreateListOperationColumnEvent;
import kd.bos.entity.list.events.CreateListTemplateTextColumnEvent;
import kd.bos.entity.list.option.ListShowZeroConfig;
import kd.bos.entity.list.option.ListShowZeroType;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.nameversion.NameVersionBDFilter;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FieldFormatHandler;
import kd.bos.form.field.format.FieldFormatResult;
import kd.bos.lang.Lang;
import kd.bos.list.ListColumnCompareServiceHelper;
import kd.bos.list.service.PackageDataServiceIn;
import kd.bos.list.service.PackageDataServiceResults;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.util.DevportalCommonUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据列表数据模型对象
 */
@SdkPublic
public class ListModel implements IListModel {
    /**
     * Span type passed to EntityTracer for both the getData span and the packageData span.
     */
    private static final String SPAN_TYPE_NAME = "list";

    /**
     * Key under which packageData stores the provider's total count; getData copies the value into
     * its result under the same key.
     */
    private static final String DATACOUNT = "datacount";

    /**
     * Holds almost all list state, and most accessors here just forward to it. The same instance
     * is handed to ListDataProvider and to every QueryBuilderContext, and no setter in this class
     * replaces it.
     */
    private BillListContext billListContext;

    public BillListContext getBillListContext() {
		return billListContext;
	}

    /**
     * The context is created up front, so the forwarding setters work before any provider exists.
     */
    public ListModel() {
        this.billListContext = new BillListContext();
    }

    public void setDefaultOrder(boolean defaultOrder) {
        this.billListContext.setDefaultOrder(defaultOrder);
    }

	/**
	 * packageData reads these rules back and combines them with each page to build one field
	 * control rule per row.
	 */
	public void setFieldCotnrolRules(FieldControlRules fieldControlRules) {
		this.billListContext.setFieldControlRules(fieldControlRules);
	}

    /**
     * Stays null until setListModelContext is called. The export branch of getData and the
     * selected-all-rows branch of setQueryBuilder read it directly, so it must be set before those
     * run.
     */
    private ListModelContext listModelContext;

    /**
     * Also copies the app id and root page id into the shared context. A null argument throws
     * NullPointerException.
     */
    public void setListModelContext(ListModelContext listModelContext) {
        this.listModelContext = listModelContext;
        this.billListContext.setAppId(listModelContext.getAppId());
        this.billListContext.setRootPageId(listModelContext.getRootPageId());
    }

    public ListModelContext getListModelContext() {
        return this.listModelContext;
    }

    /**
     * Creates an empty context on demand, so summary queries work even when none was set.
     */
    private ListModelContext getOrCreateListModelContext() {
        if (this.listModelContext == null) {
            this.listModelContext = new ListModelContext();
        }
        return this.listModelContext;
    }

    /**
     * Either supplied through setProvider before setListFields, or created as a ListDataProvider
     * by initListDataProvider on its first run.
     */
    private IListDataProvider provider;

    public IListDataProvider getProvider() {
        return this.provider;
    }

    public void setProvider(IListDataProvider provider) {
        this.provider = provider;
    }
    /**
     * Rebuilds the provider's field lists and filters. Set the filter parameter, entity id or
     * type, key-field flag and register-property listeners before calling this, because
     * initListDataProvider reads all of them.
     */
    @Override
    public void setListFields(List<ListField> listFields) {
        this.billListContext.setListFields(listFields);
        initListDataProvider();
    }

    /**
     * 是否为查询选择列表
     */
    public boolean isLookup() {
        return billListContext.isLookup();
    }

    /**
     * 设置是否为查询选择列表
     */
    public void setLookup(boolean lookup) {
        this.billListContext.setLookup(lookup);
    }

    /**
     * Does not clear a cached entity type. getDataEntityType loads from the metadata cache only
     * when no type is cached yet.
     */
    public void setEntityId(String entityId) {
        this.billListContext.setEntityId(entityId);
    }

    public String getEntityId() {
        return this.billListContext.getEntityId();
    }

    public String getPageId() {
        return this.billListContext.getPageId();
    }

    @Override
    public void setPageId(String pageId) {
        this.billListContext.setPageId(pageId);
    }

    /**
     * Read only in initListDataProvider, so a parameter set after setListFields takes effect only
     * when the fields are set again.
     */
    @Override
    public void setFilterParameter(FilterParameter parameter) {
        this.billListContext.setFilterParameter(parameter);
    }

    public FilterParameter getFilterParameter() {
        return this.billListContext.getFilterParameter();
    }

    /**
     * A non-empty route key makes getData fetch inside an archive route mapped from this key and
     * the archive key.
     */
    public String getRouteKey() {
        return this.billListContext.getRouteKey();
    }

    public void setRouteKey(String routeKey) {
        this.billListContext.setRouteKey(routeKey);
    }

    public String getAchiveKey() {
        return this.billListContext.getAchiveKey();
    }

    public void setAchiveKey(String achiveKey) {
        this.billListContext.setAchiveKey(achiveKey);
    }

    @Override
    public EntityType getDataEntityType() {
        // Loads the type from EntityMetadataCache on first use and caches it in the context. Later
        // calls return the cached type even if the entity id has changed.
        if (this.billListContext.getEntityType() == null) {
            this.billListContext.setEntityType(EntityMetadataCache.getDataEntityType(getEntityId()));
        }
        return this.billListContext.getEntityType();
    }

    public void setDataEntityType(EntityType entityType) {
        this.billListContext.setEntityType(entityType);
    }

    public Map<String, Object> getData(int start, int limit) {
        return this.getData(start, limit, false, false);
    }

    /**
     * Runs the export path and discards the returned map. packageData leaves the formatted export
     * rows on the provider's QueryResult, where callers can read them.
     */
    public void queryExportData(int start, int limit) {
        this.getData(start, limit, false, true);

    }

    @Override
    public Map<String, Object> getQingData(int start, int limit) {
        // The Qing flag reaches the column descriptors and the format context in packageData.
        return this.getData(start, limit, true, false);
    }

    /**
     * 触发立即注册属性事件，注册动态字段
     */
    private void fireRegisterPropertyListener() {
        // With no listeners there is nothing to extend, so the provider keeps the plain entity
        // type.
        if (registerPropertyListeners.isEmpty()) {
            return;
        }
        // The main type is cloned and extended with flex properties for the selected and
        // not-compare fields. The provider switches to the clone so later queries can read the
        // registered properties.
        ExtendedEntityTypeByFlexPropResult extendedEntityTypeByFlexPropResult
                = EntityTypeUtil.extendMainEntityTypeByFlexProp(this.getDataEntityType(),
                this.billListContext.getSelectFields(),getSelectFieldsWithNotCompare(), registerPropertyListeners);
        this.provider.setEntityType(extendedEntityTypeByFlexPropResult.getCloneEntityType());
        // These filters are added after initListDataProvider has cleared the provider's filters,
        // so they stay until the next reset.
        this.provider.getQFilters().addAll(extendedEntityTypeByFlexPropResult.getQFilters());
    }

    private QFilter buildNotCompareFilter(RegisterPropertyArgs registerPropertyResult) {
        if (registerPropertyResult!=null && isContainDemensionProp(this.getSelectFieldsWithNotCompare(), registerPropertyResult.getDimensionPropName())
                && registerPropertyResult.getQFilter()!=null) {
            return registerPropertyResult.getQFilter().or(QFilter.emptyOrNotExists(registerPropertyResult.getQFilter().getProperty()));
        }
        return null;
    }

    private boolean isContainDemensionProp(List<String> includeProperties, String dimensionPropName) {
        for (String selectField : includeProperties) {
            String[] values = selectField.split("\\.");
            if (values[0].equals(dimensionPropName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化ListDataProvider,设置查询字段列表,清空原有过滤条件
     */
    protected void initListDataProvider() {
        // Resolves the requested list fields against the entity type and passes along the
        // key-field flag; the result becomes the provider's query field list.
        List<ListField> validListFields = EntityTypeUtil.getAllListField(this.getDataEntityType(),
                this.billListContext.getListFields(), this.billListContext.isNeedKeyFields());
        // This separate list, holding the requested fields plus any key fields, is used only to
        // work out the primary-key fields.
        List<ListField> listFieldsWithKeyFields = new ArrayList<>();
        listFieldsWithKeyFields.addAll(this.billListContext.getListFields());
        List<ListField> validKeyListFields = new ArrayList<>();
        // When key fields are needed, they join the pk lookup. Otherwise only the main org field
        // is added, to both the query list and the key list, and only when the entity has one that
        // is not already selected.
        if (this.billListContext.isNeedKeyFields()) {
            validKeyListFields = EntityTypeUtil.getKeyFields(getDataEntityType());
            listFieldsWithKeyFields.addAll(validKeyListFields);
        } else {
            // Expects the entity type to be a MainEntityType; the cast throws for any other type.
            ListField mainOrgListField = EntityTypeUtil.getMainOrgListField((MainEntityType) getDataEntityType());
            if (mainOrgListField != null && !validListFields.contains(mainOrgListField)) {
                validKeyListFields.add(mainOrgListField);
                validListFields.add(mainOrgListField);
            }
        }
        List<ListField> validPkListFields = EntityTypeUtil.getValidPkFields(getDataEntityType(), listFieldsWithKeyFields);
        // On the first call, a default ListDataProvider is built from a copy of the valid fields.
        // A provider that already exists is marked custom, has its type and field lists replaced,
        // and has its filters cleared so filters from earlier calls do not pile up. A second
        // setListFields call therefore marks even the default provider as custom.
        if (provider == null) {
            List<ListField> queryListFields = new ArrayList<>();
            queryListFields.addAll(validListFields);
            provider = new ListDataProvider(this.getDataEntityType(), queryListFields, validPkListFields, validKeyListFields);
            ((ListDataProvider) provider).setBillListContext(billListContext);
        } else {
            if (provider instanceof ListDataProvider) {
                ((ListDataProvider) provider).setBillListContext(billListContext);
            }
            this.isCustomListDataProvider = true;
            provider.setEntityType(this.getDataEntityType());
            provider.setListFields(validListFields);
            provider.setPKFields(validPkListFields);
            provider.setKeyFields(validKeyListFields);
            if (provider.getQFilters() != null) {
                provider.getQFilters().clear();
            }
        }
        // The custom flag also decides the QueryBuilderContext flag and the pk-only branch in
        // setQueryBuilder.
        this.provider.setCustomListDataProvider(this.isCustomListDataProvider);
        //立即注册扩展属性
        fireRegisterPropertyListener();
        // Filter-parameter filters are added after the register-property filters. They pass first
        // through the flex converter and then through the name-version base data converter. Each
        // converter gets the previous output and the provider's entity type, which may be the
        // extended clone.
        FilterParameter filterParameter = this.getFilterParameter();
        if (filterParameter != null) {
            //动态字段条件转换
            List<BiFunction<List<QFilter>, IDataEntityType, List<QFilter>>> list = new ArrayList<>();
            //基础资料过滤条件转换
            list.add(FlexBDFilter::convertFlexFilter);
            list.add(NameVersionBDFilter::convertFilter);
            List<QFilter> qFilterList = filterParameter.getQFilters();
            //遍历执行转换动态字段
            for (BiFunction<List<QFilter>, IDataEntityType, List<QFilter>> fun : list) {
                qFilterList = fun.apply(qFilterList, this.provider.getEntityType());

            }
            this.provider.getQFilters().addAll(qFilterList);
            // The order-by from the filter parameter replaces the provider's order. Without a
            // filter parameter, this method neither adds filters nor sets an order.
            this.provider.setOrderByExpr(filterParameter.getOrderBy());
        }
    }

    /**
     * @param forQing 是否为轻分析取数
     * @param forExport 是否是导出数据
     */
    private Map<String, Object> getData(int start, int limit, boolean forQing, boolean forExport) {
        // One span covers the whole call and is closed in finally, even when the fetch or the
        // packaging throws.
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListModel.getData", EntityTraceHint.getHintLinkAPM());
        try {
            if (span.isRealtime()) {
                span.addLocaleTag("forExport", forExport);
            }
            // Export can force a SQL query when the list model context asks for it, marks a
            // ListDataProvider as exporting, and copies the forced default-order flag. This branch
            // needs listModelContext to be set.
            if (forExport) {
                if (this.getListModelContext().getExportQueryType() == QueryType.SqlQuery) {
                    this.provider.setForceSqlQuery(true);
                }
                if (provider instanceof ListDataProvider) {
                    ((ListDataProvider) provider).setForExport(true);
                }
                this.billListContext.setDefaultOrderByForce(listModelContext.isDefaultOrderByForce());
            }
            // The builder must be in place before the provider fetches, because the provider's
            // getData runs with whatever builder it holds.
            setQueryBuilder(start, limit, forExport);
            DynamicObjectCollection pageData;
            // Logging of the provider filters is switched on by the JVM system property
            // listModel.traceQFilter=true, and is written only at debug level.
            if (Boolean.getBoolean("listModel.traceQFilter")) {
                Log logger = LogFactory.getLog(ListModel.class);
                logger.debug(String.format("listModel.getData.provider.QFilters:%s", this.provider.getQFilters()));
            }
            // An existing read/write context is reused and a new one is created only when none
            // exists. When the resource is null, try-with-resources skips closing it, so a context
            // someone else opened stays open.
            try (BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
                RW rw = DB.rw();
                try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
                    // With a route key, the fetch runs inside an archive route that is closed
                    // right after the fetch and before packaging.
                    if (StringUtils.isNotEmpty(getRouteKey())) {
                        if (span.isRealtime()) {
                            span.addLocaleTag("routeKey", getRouteKey());
                            span.addLocaleTag("achiveKey", getAchiveKey());
                        }
                        try (ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey())) {
                            pageData = provider.getData(start, limit);
                        }
                    } else {
                        pageData = provider.getData(start, limit);
                    }
                }
            }
            // packageData returns the rows under data, the column index under dataIndex and the
            // total under datacount. rowcount is the number of rows actually packaged, which is
            // smaller than the fetched page when a formatter cancels a row.
            Map<String, Object> map = packageData(pageData, forQing, forExport, start, limit);
            Map<String, Object> result = new HashMap<>();
            List<Object> list = (List<Object>) map.get("data");
            Map<String, Integer> dataIndex = (Map<String, Integer>) map.get("dataIndex");

            result.put("rowcount", list.size());
            result.put("rows", list);
            result.put("datacount", map.get("datacount"));
            result.put("dataindex", dataIndex);
            // postcols lists the underscore-form pk columns, plus key fields when needed, whose
            // values the client sends back.
            result.put("postcols", this.lookupClientReturnCols((MainEntityType) getDataEntityType()));
            //根据自定义ListDataProvider重写的方法标识是否为自定义查询
            int mask = ListDataProviderMask.mask(provider.getClass());
            // A ListDataProvider subclass whose mask has both data bits but not the
            // register-property bit gets iscustomquery true. In every other case the key is left
            // out rather than set to false.
            if (provider instanceof ListDataProvider && (mask & ListDataProviderMask.GET_DATA) > 0
                    && (mask & ListDataProviderMask.GET_QUERY_RESULT) > 0
                    && (mask & ListDataProviderMask.REGISTER_PROPERTY) == 0) {
                result.put("iscustomquery", true);
            }
            if (span.isRealtime()) {
                span.addLocaleTag("dataIndex", result.get("dataindex"));
                span.addLocaleTag("postCols", result.get("postcols"));
                span.addLocaleTag("isCustomQuery", result.get("iscustomquery"));
                span.addLocaleTag("dataCount", result.get(DATACOUNT));
                span.addLocaleTag("rowCount", result.get("rowcount"));
            }
            return result;
        } finally {
            span.close();
        }
    }

    /**
     * Only when all rows are selected and either a custom ListDataProvider that registers
     * properties asks for it or the bill list config does, the order-by is computed from the full
     * fields first. The provider is then cut down to pk fields, so the query fetches only ids in
     * the same order.
     */
    private void setQueryBuilder(int start, int limit, boolean forExport) {
        String orderBy = null;
        if (isSelectedAllRows()) {
            if ((isCustomListDataProvider && provider instanceof ListDataProvider
                    && ((ListDataProvider) provider).isRegisterProperty()
                    && ((ListDataProvider) provider).isOnlyPK4SelectedAllRows())
            || getListModelContext().getBillListConfig().isOnlyPK4SelectedAllRows()) {
                QueryBuilder queryBuilder = QueryBuilderFactory.createQueryBuilder(provider, start, limit,
                        new QueryBuilderContext(false, billListContext));
                orderBy = queryBuilder.getOrderBys();
                // The provider's list and key fields stay narrowed to pk fields until
                // initListDataProvider runs again.
                provider.setListFields(provider.getPKFields());
                provider.setKeyFields(provider.getPKFields());
            }
        }

		// The timeout comes from the system property listQuery.timeOutSecends when it is set;
		// otherwise it is 10 * 60 = 600 seconds for export and 30 seconds for other queries.
		int timeOutSec = Integer.getInteger("listQuery.timeOutSecends", forExport ? 10 * 60 : 30);
		this.billListContext.setTimeOutSecends(timeOutSec);
        // The first context flag is true only for a custom ListDataProvider that does not register
        // properties.
        QueryBuilder queryBuilder = QueryBuilderFactory.createQueryBuilder(provider, start, limit,
                new QueryBuilderContext(isCustomListDataProvider && provider instanceof ListDataProvider &&
                        !((ListDataProvider)provider).isRegisterProperty(), billListContext));
        // Reapplies the ordering computed before the fields were narrowed to pk fields.
        if (orderBy!=null) {
            queryBuilder.setOrderBys(orderBy);
        }
        provider.setQueryBuilder(queryBuilder);
    }

    public int getDataCount() {
        // Reads the count from the provider's last query result, so it reflects the most recent
        // fetch and runs no new query.
        return this.provider.getQueryResult().getDataCount();
    }

    /**
     * 从DynamicObjectType获取到主组织属性
     *
     * @return 主组织(org)属性
     */
    private IDataEntityProperty getOrgProp(DynamicObjectType dynamicObjectType) {
        // The main org id is a dotted path, while packaged property names use underscores; for
        // example, a key a.b is matched as a_b. Returns null when there is no main org or no
        // property matches.
        String mainOrgId = EntityTypeUtil.getMainOrgId((MainEntityType) getDataEntityType());
        if (mainOrgId != null) {
            // 数据包字段别名使用 "_" 替换了"."
            mainOrgId = mainOrgId.replace('.', '_');
            for (IDataEntityProperty property : dynamicObjectType.getProperties()) {
                if (mainOrgId.equals(property.getName())) {
                    return property;
                }
            }
        }
        return null;
    }

    /**
     * 模板解析
     *
     * @param template 模板
     * @param data     数据
     */
    public static String render(String template, List<Map<String, Object>> data) {
        // Placeholders have the form #{name}; the non-greedy group ends at the first closing
        // brace.
        String regex = "\\#\\{(.+?)\\}";
        // A blank template gives an empty string. Missing data returns the template unchanged,
        // placeholders included.
        if (StringUtils.isBlank(template)) {
            return "";
        } else {
            if (data == null || data.isEmpty()) {
                return template;
            }
            StringBuffer sb = new StringBuffer();
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(template);
            // Each placeholder takes the text of the first map whose key equals its name. A
            // placeholder with no match is kept as written, because appendReplacement is skipped
            // and the next append copies it through. For example, 'No #{a} #{b}' with data
            // [{key:a, text:1}] gives 'No 1 #{b}'.
            while (matcher.find()) {
                String name = matcher.group(1);
                for (Map<String, Object> map : data) {
                    // Each map must hold key as a String; any other type throws
                    // ClassCastException.
                    String key = (String) map.get("key");
                    if (name.equals(key)) {
                        // A null text becomes the string "null". The value is quoted, so '$' and
                        // '\' in it stay as written.
                        String value = map.get("text") + "";
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
                        break;
                    }
                }
            }
            matcher.appendTail(sb);
            return sb.toString();
        }

    }

    /**
     * 打包成mvc框架List Model要求的json数据格式
     *
     * @param pageData  分页数据
     * @param forQing   是否为轻分析取数
     * @param forExport 是否是导出数据
     */
    private Map<String, Object> packageData(DynamicObjectCollection pageData, boolean forQing,
                                            boolean forExport, int start, int limit) {
        // A null page is rejected with a localized KDException before any tracing starts.
        if (pageData == null) {
            throw new KDException(BosErrorCode.dataSource, ResManager.loadKDString("\u81ea\u5b9a\u4e49\u67e5\u8be2\u6570\u636e\u6e90\u8fd4\u56de\u7684\u6570\u636e\u96c6\u5408\u4e0d\u80fd\u4e3a\u7a7a", "ListModel_1", "bos-form-mvc"));
        }
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListModel.packageData", EntityTraceHint.getHintLinkAPM());
        try {
            Map<String, Object> data = new HashMap<>();
            int size = pageData.size();
            List<List<Object>> rows = new ArrayList<>(size);
            // Client row layout, kept in order by the LinkedHashMap. For columns billno and
            // org.name: rk 0, billno 1, org_name 2, s 3, cprop 4.
            Map<String, Integer> dataIndex = new LinkedHashMap<>(16);
            int colIndex = 0;
            dataIndex.put("rk", colIndex++);
            //获取结果集列属性
            List<AbstractColumnDesc> cols = getColumnDesces(pageData.getDynamicObjectType(), forQing);
            // The user format is looked up by the current user id, which must parse as a long.
            FormatObject format = InteServiceHelper
                    .getUserFormat(Long.parseLong(RequestContext.get().getUserId()));
            Map<String, Object> sysParams = new HashMap<>();
            sysParams.put("ismaterialprecisionenable", FmtInfoUtils.applyMaterialPrecision());
            // 精度0时是否显示 0
            String showZeroType = (String) DevportalCommonUtil.option("showzerotype");

            Set<String> showZeroTypes = null;
            if (StringUtils.isNotBlank(showZeroType)) {
                showZeroTypes = Arrays.stream(showZeroType.split("\\,")).filter(t -> !StringUtils.isBlank(t)).collect(Collectors.toSet());
            }
            ListShowZeroConfig listShowZeroConfig = getListShowZeroConfig(showZeroTypes);

            // Each descriptor gets the user option, the user format and the system params before
            // any row is formatted; number columns also get the show-zero config.
            for (AbstractColumnDesc desc : cols) {
                desc.setListUserOption(billListContext.getListUserOption());
                desc.setUserFormat(format);
                desc.setFormatParams(sysParams);
                if (desc instanceof NumberColumnDesc) {
                    NumberColumnDesc numberColumnDesc = (NumberColumnDesc) desc;
                    numberColumnDesc.setListShowZeroConfig(listShowZeroConfig);
                }
                dataIndex.put(desc.getFieldKey().replace('.', '_'), colIndex++);
            }
            // Column services and approver filling are skipped when all rows are selected.
            if (!billListContext.isSelectedAllRows()) {
                // For each column with a service name, the page's pk values are sent to the
                // compare service. When the service returns null and the column is the voucher
                // number column, voucher numbers are filled straight into the page instead.
                for (AbstractColumnDesc desc : cols) {
                    if (StringUtils.isNotBlank(desc.getColumnServiceName())) {
                        List<String> ids = new ArrayList<>();
                        for (DynamicObject pData : pageData) {
                            ids.add(pData.getPkValue().toString());
                        }
                        PackageDataServiceResults packageDataServiceResults = ListColumnCompareServiceHelper.packageData(new PackageDataServiceIn(getEntityId(), ids, desc));
                        if (packageDataServiceResults != null) {
                            desc.setPackageServiceResultMap(packageDataServiceResults.getPackageDataServiceResultMap());
                        } else {
                            if ("VoucherNoListColumn".equals(desc.getColumnServiceName())) {
                                VoucherNoUtil.fillVoucherNo(pageData, cols, getEntityId());
                            }
                        }
                    }
                }
                ApproverHandle.fillApproverData(pageData, cols);
            }
            // 状态列写到末尾
            dataIndex.put("s", colIndex++);
            // 行配置信息
            dataIndex.put("cprop", colIndex++);
            data.put("dataIndex", dataIndex);
            if (span.isRealtime()) {
                span.addLocaleTag("dataIndex", dataIndex);
                span.addLocaleTag("dataCount", pageData.size());
            }
            // Row numbers continue from start; with start 40, the first row of the page is
            // numbered 40.
            int rowIndex = start;
            this.getOrgProp(pageData.getDynamicObjectType());
            Map<String, Object> styleMap = new HashMap<>();
            List<FormatRowData> formatRowDatas = new ArrayList<>();
            // Before-package listeners run once, in list order, with the same page object before
            // any cell is formatted.
            BeforePackageDataEvent repackagePageDataEvent = new BeforePackageDataEvent(this, pageData);
            for (BeforePackageDataListener beforePackageDataListener : this.beforePackageDataListeners) {
                beforePackageDataListener.beforePackageData(repackagePageDataEvent);
            }
            FieldFormatContext ctx = new FieldFormatContext((MainEntityType) getDataEntityType(), cols, pageData);
            ctx.setForQing(forQing);
            ctx.setForExport(forExport);
            ctx.setPackageDataListeners(this.packageDataListeners);
            // The formatter's page size is the smaller of the fetched rows and the limit; for
            // example, 7 rows with limit 20 gives 7.
            if(size < limit){
                ctx.setPerPageSize(size);
            }else{
                ctx.setPerPageSize(limit);
            }
            FieldFormatHandler handler = new FieldFormatHandler(ctx);

            handler.setEntityType(getDataEntityType());
            // Desensitization properties are resolved once per column, not once per row. Columns
            // of format type 2 are checked for EXPORT and others for LIST. Columns without a
            // filter field get no entry and keep their formatted value.
            Map<String, IDataEntityProperty> desenPropMap = new HashMap<>(cols.size());
            if(getDataEntityType() instanceof MainEntityType){

                for (AbstractColumnDesc col : cols) {
                    FilterField filterField = FilterField.create((MainEntityType) getDataEntityType(), col.getFieldKey());
                    if(filterField != null){
                        String operateType = "LIST";
                        if(col.getFormaType() == 2){
                            operateType = "EXPORT";
                        }
                        desenPropMap.put(col.getFieldKey(), PrivacyCenterTools.isDesensitized(filterField, operateType));
                    }

                }
            }

            // Field control inputs come from the cached main entity type; when it is absent, the
            // dimension, data dimension field and main org default to empty strings. One
            // permission service call turns the rules into a map keyed by row pk for the whole
            // page.
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(this.getEntityId());
            PermissionControlType permissionControlType = null == dataEntityType ? null : dataEntityType.getPermissionControlType();
            String dimension = null == permissionControlType ? "" : permissionControlType.getDimension();
            String dataDimensionField = null == permissionControlType ? "" : permissionControlType.getDataDimensionField();
            FieldControlRules fieldControlRules = billListContext.getFieldControlRules();
            String mainOrg = null == dataEntityType ? "" : dataEntityType.getMainOrg();
            FieldControlRules2RuleReq req = new FieldControlRules2RuleReq(pageData, fieldControlRules, mainOrg, dimension, dataDimensionField);
            PermRes<Map<String, FieldControlRule>> fieldControlRuleMapPermRes = PermissionServiceHelper.fieldControlRules2RuleMap(req);
            Map<String, FieldControlRule> fieldControlRuleMap = fieldControlRuleMapPermRes.getData();
            for (DynamicObject dr : pageData) {
                Map<String, Object> cprop = new HashMap<>();
                List<String> noLinkKey = new ArrayList<>();
                List<Object> row = new ArrayList<>();
                // The first cell is the row number, which matches rk at index 0.
                row.add(rowIndex++);
                boolean isCancelRender = false;
                FormatRowData formatRowData = new FormatRowData();
                for (AbstractColumnDesc col : cols) {
                    FieldControlRule fieldControlRule = fieldControlRuleMap.get(String.valueOf(dr.getPkValue()));
                    FieldFormatResult formatResult = handler.formatRow(dr, col, fieldControlRule, row);
                    // formatRow appends the cell to row, and the last cell is then desensitized
                    // and written back in place.
                    if(!row.isEmpty()){
                        int lastIndex = row.size() - 1;
                        Object value = row.get(lastIndex);
                        value = this.getDesensitizeValue(desenPropMap.get(col.getFieldKey()), col, dr, value);
                        row.set(lastIndex, value);
                    }
                    // A cancelled render drops the whole row: the remaining columns are skipped
                    // and the row is not added. rowIndex has already advanced, so the numbers of
                    // later rows skip one.
                    if (formatResult.isCancelRender()) {
                        isCancelRender = true;
                        break;
                    }
                    // Only export collects per-field format data, giving one FormatRowData for
                    // each row that is kept.
                    if (forExport) {
                        formatRowData.add(formatResult.getFormatFieldData());
                    }
                    noLinkKey.addAll(formatResult.getNoLinkKey());
                }
                if (isCancelRender) {
                    continue;
                }
                if (forExport) {
                    formatRowDatas.add(formatRowData);
                }
                // The same styleMap instance fills the s slot of every row; this method never puts
                // anything into it.
                row.add(styleMap);

                // cprop gets nolink only when some column reported keys that must not render as
                // links; otherwise it stays an empty map.
                if ((!noLinkKey.isEmpty())) {
                    cprop.put("nolink", noLinkKey);
                }
                row.add(cprop);
                rows.add(row);
            }
            data.put("data", rows);
            // The total count comes from the provider's query result, not from the row list. The
            // export format rows are stored on that same result.
            QueryResult queryResult = this.provider.getQueryResult();
            data.put(DATACOUNT, queryResult.getDataCount());
            queryResult.setFormatRowDatas(formatRowDatas);
            return data;
        } finally {
            span.close();
        }
    }


    private ListShowZeroConfig getListShowZeroConfig(Set<String> showZeroType) {
        // Each listed field kind has showing zero switched off, and setShowZeroSystem marks the
        // config as coming from the system option. A null or empty set returns a default config
        // with no changes.
        if (showZeroType != null && !showZeroType.isEmpty()) {
            ListShowZeroConfig config = new ListShowZeroConfig();
            if (showZeroType.contains(ListShowZeroType.DECIMALFIELD.getType())) {
                config.setDecimalFieldIsShowZero(false);
            }
            if (showZeroType.contains(ListShowZeroType.PRICEFIELD.getType())) {
                config.setPriceFieldIsShowZero(false);
            }
            if (showZeroType.contains(ListShowZeroType.QTYFIELD.getType())) {
                config.setQtyFieldIsShowZero(false);
            }
            if (showZeroType.contains(ListShowZeroType.AMOUNTFIELD.getType())) {
                config.setAmountFieldIsShowZero(false);
            }
            if (showZeroType.contains(ListShowZeroType.BASEUNITQTYFIELD.getType())) {
                config.setBaseUnitQtyFieldIsShowZero(false);
            }
            config.setShowZeroSystem(true);
            return config;
        }
        return new ListShowZeroConfig();
    }

    private Object getDesensitizeValue(IDataEntityProperty thisFieldProp, AbstractColumnDesc col, DynamicObject dr, Object value) {
        // No property means the column is not desensitized. Array cells are desensitized element
        // by element in place. A single combo value is first mapped to its item by name. Every
        // value is desensitized with the current language and with LIST or EXPORT chosen by format
        // type 2.
        if(thisFieldProp == null){
            return value;
        }

        String operateType = "LIST";
        if(col.getFormaType() == 2){
            operateType = "EXPORT";
        }
        if(value instanceof Object[]){
            Object[] val = (Object[])value;
            for(int i = 0; i < val.length; i++){
                val[i] = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp, Lang.get().toString(), operateType, dr, val[i]);
            }
        }else{
            if(thisFieldProp instanceof ComboProp && value != null){
                value = ((ComboProp) thisFieldProp).getItemByName(value.toString());
            }
            value = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp, Lang.get().toString(), operateType, dr, value);
        }

        return value;

    }

    private List<AbstractColumnDesc> getColumnDesces(DynamicObjectType dt, boolean forQing) {
        // Descriptors from the visible select fields come first, skipping null ones, followed by
        // operation columns and then template text columns from the listeners. Listeners of each
        // kind share one event object and are polled in order; after each listener, a non-null
        // descriptor on the event is appended.
        List<AbstractColumnDesc> columns = new ArrayList<>();
        String mainOrg = ((MainEntityType) getDataEntityType()).getMainOrg();
        for (ListField col : this.provider.getVisibleSelectFieldList()) {
            AbstractColumnDesc desc = col.getColumnDesc(dt, mainOrg, forQing);
            if (desc != null) {
                columns.add(desc);
            }
        }
        //设置操作列
        CreateListOperationColumnEvent event = new CreateListOperationColumnEvent(this);
        for (Consumer<CreateListOperationColumnEvent> consumer : operationColumnListeners) {
            consumer.accept(event);
            if (event.getColumnDesc() != null) {
                columns.add(event.getColumnDesc());
            }
        }
        //设置批量文本字段
        CreateListTemplateTextColumnEvent evt = new CreateListTemplateTextColumnEvent(this);
        for (Consumer<CreateListTemplateTextColumnEvent> consumer : templateTextColumnListeners) {
            consumer.accept(evt);
            if (evt.getColumnDesc() != null) {
                columns.add(evt.getColumnDesc());
            }
        }
        return columns;
    }

    /**
     * 根据实体类型,看返回哪些是主键字段,对应的数据包要返回主键字段值
     */
    private List<String> lookupClientReturnCols(MainEntityType entityType) {
        // Pk fields found among the visible select fields come first, with dots turned into
        // underscores. When key fields are needed, the key field paths are converted the same way
        // and appended after them.
        List<String> list = new ArrayList<>(10);
        List<ListField> validPkFields = EntityTypeUtil.getValidPkFields(entityType, this.provider.getVisibleSelectFieldList());
        for (ListField listField : validPkFields) {
            list.add(listField.getKey().replace('.', '_'));
        }
        if (this.billListContext.isNeedKeyFields()) {
            Map<String, String> keyMap = EntityTypeUtil.getKeyFields(entityType);
            for (Map.Entry<String, String> entry : keyMap.entrySet()) {
                String key = entry.getKey();
                keyMap.put(key, entry.getValue().replace('.', '_'));
            }
            list.addAll(keyMap.values());
        }
        return list;
    }

    public QueryResult getQueryResult() {
        // After getData, this result carries the total count and, for export, the format rows.
        return this.provider.getQueryResult();
    }

    /**
     * Handed to the FieldFormatContext in packageData. The setter replaces the list reference.
     */
    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

    public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
        return this.packageDataListeners;
    }

    public void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners) {
        this.packageDataListeners = packageDataListeners;
    }

    /**
     * Each of these listeners is called once per packageData, before any cell is formatted.
     */
    private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();

    public void setBeforePackageDataListeners(List<BeforePackageDataListener> beforePackageDataListeners) {
        this.beforePackageDataListeners = beforePackageDataListeners;

    }

    /**
     * Polled by getColumnDesces; each descriptor left on the shared event after a call becomes an
     * extra column.
     */
    private List<Consumer<CreateListOperationColumnEvent>> operationColumnListeners = new ArrayList<>();

    public void addOperationColumnListeners(Consumer<CreateListOperationColumnEvent> listener) {
        this.operationColumnListeners.add(listener);
    }

    /**
     * Package-private list read by initListDataProvider. It must be filled before setListFields
     * for the flex-property extension to apply.
     */
    List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>();

    public List<IRegisterPropertyListener> getRegisterPropertyListeners() {
        return registerPropertyListeners;
    }

    public void setRegisterPropertyListeners(List<IRegisterPropertyListener> registerPropertyListeners) {
        this.registerPropertyListeners = registerPropertyListeners;
    }

    /**
     * The selected fields drive the flex-property extension in fireRegisterPropertyListener.
     */
    public List<String> getSelectFields() {
        return this.billListContext.getSelectFields();
    }

    public void setSelectFields(List<String> selectFields) {
        this.billListContext.setSelectFields(selectFields);
    }

	/**
	 * Passed together with the selected fields to the flex-property extension.
	 */
	public List<String> getSelectFieldsWithNotCompare() {
		return this.billListContext.getSelectFieldsWithNotCompare();
	}

	public void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
		this.billListContext.setSelectFieldsWithNotCompare(selectFieldsWithNotCompare);
	}

    public void setListUserOption(ListUserOption listUserOption) {
        this.billListContext.setListUserOption(listUserOption);
    }

    public boolean isNeedResum() {
        return this.billListContext.isNeedResum();
    }

    public void setNeedResum(boolean isNeedResum) {
        this.billListContext.setNeedResum(isNeedResum);
    }

    /**
     * Decides whether initListDataProvider adds key fields or only the main org field, and whether
     * lookupClientReturnCols sends key fields back.
     */
    public boolean isNeedKeyFields() {
        return this.billListContext.isNeedKeyFields();
    }

    public void setNeedKeyFields(boolean isNeedKeyFields) {
        this.billListContext.setNeedKeyFields(isNeedKeyFields);
    }

    /**
     * Polled after the operation-column listeners, so template text columns always come last.
     */
    private List<Consumer<CreateListTemplateTextColumnEvent>> templateTextColumnListeners = new ArrayList<>();

    public void addTemplateTextColumnListeners(Consumer<CreateListTemplateTextColumnEvent> listener) {
        this.templateTextColumnListeners.add(listener);
    }

    /**
     * 根据条件查询最大限制数量
     *
     * @return int 最大数量
     */
    public int queryMaxCount() {
        // Rebuilds the query builder from the provider's current fields and filters before
        // counting. Unlike getData, the archive route is mapped here even when the route key is
        // empty. Resources close in reverse order after the count returns.
        setQueryBuilder(0, -1, false);
        try (ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
             BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
            RW rw = DB.rw();
            try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
                return this.provider.getMaxCount();
            }
        }
    }


    /**
     * 根据条件查询实际数量
     *
     * @return int 实际数量
     */
    public int getRealCount() {
        // Same setup as queryMaxCount; only the provider method called differs.
        setQueryBuilder(0, -1, false);
        try (ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
             BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
            RW rw = DB.rw();
            try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
                return this.provider.getRealCount();
            }
        }
    }

    /**
     * 获取当前查询条件是否超过最大查询数量
     *
     * @return boolean
     */
    public boolean isExceedMaxCount() {
        // Same setup as queryMaxCount, returning the provider's own over-limit check.
        setQueryBuilder(0, -1, false);
        try (ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
             BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
            RW rw = DB.rw();
            try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
                return this.provider.isExceedMaxCount();
            }
        }
    }

    /**
     * 获取单据数量
     */
    public int getBillDataCount() {
        // Same setup as queryMaxCount, with the bill count taken from the provider.
        setQueryBuilder(0, -1, false);
        try (ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
             BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
            RW rw = DB.rw();
            try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
                return this.provider.getBillDataCount();
            }
        }
    }

    /**
     * 获取单据字段的合计值 合计行
     */
    public List<SummaryResult> getSummaryResults() {
        // The list model context is created if none exists.
        this.billListContext.setAsyncSum(getOrCreateListModelContext().isAsyncSum());
        // The multi-currency fields become group-by sum fields and the main org id is copied
        // before the builder is created, so the builder's context already holds them.
        billListContext.setGroupBySumFields(this.getOrCreateListModelContext().getMulCurrencyFields());
        billListContext.setMainOrgId(this.getOrCreateListModelContext().getMainOrgId());
        this.setQueryBuilder(0, -1, false);
        try (ArchiveRoute mr = ArchiveRoute.mapRoute(getRouteKey(), getAchiveKey());
             BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {
            RW rw = DB.rw();
            try (RWContext context = rw.hasExist() ? null : rw.create(RWScenes.billlist, getEntityId())) {
                return this.provider.getSummaryResults();
            }
        }
    }

    /**
     * 获取最大返回数量
     *
     * @return int
     */
    public int getMaxReturnData() {
        return this.billListContext.getMaxReturnData();
    }

    /**
     * 设置最大返回数量
     */
    public void setMaxReturnData(int maxReturnData) {
        this.billListContext.setMaxReturnData(maxReturnData);
    }

    /**
     * When true, setQueryBuilder may narrow the query to pk fields, and packageData skips column
     * services and approver filling.
     */
    public boolean isSelectedAllRows() {
        return this.billListContext.isSelectedAllRows();
    }

    public void setSelectedAllRows(boolean isSelectedAllRows) {
        this.billListContext.setSelectedAllRows(isSelectedAllRows);
    }

    /**
     * Set to true in initListDataProvider whenever a provider already exists; no code in this
     * class sets it back to false.
     */
    private boolean isCustomListDataProvider;
}
