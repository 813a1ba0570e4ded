/*
 * Runs a list page built from a bill list grid, an optional filter container (control key
 * filtercontainerap) and an optional tree view (control key treeview), and keeps the grid's query
 * filter in step with both. Tree node clicks and tree refreshes build filters from the chosen
 * node: its id, its descendants matched by long number, or the child ids of a group. These are
 * stored in the list cache as the tree list filter parameter. Fast-filter values from the
 * container are serialized into the page cache under fast:filter and are used instead of, or
 * together with, the tree's list filter. initialContext creates the tree view, registerListener
 * and updateView attach the container and grid listeners that forward events to the list plugin
 * proxy, and refresh and updateView finish by refreshing the Qing and custom views. In
 * multi-select F7 mode the grid selection is also mirrored into a side list of selected items.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.QFilterDto;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CompareTypeField;
import kd.bos.filter.CompareTypeModel;
import kd.bos.filter.CompareTypeModelCollection;
import kd.bos.filter.CompareTypeQuery;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.filter.PinnedConditionCollection;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.QingCachedFilterContainerFilterValues;
import kd.bos.form.QingCachedFilterHolder;
import kd.bos.form.control.Control;
import kd.bos.form.control.CustomView;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ApproverListColumn;
import kd.bos.list.BillList;
import kd.bos.list.ColumnMetaFactory;
import kd.bos.list.F7SelectedList;
import kd.bos.list.FieldSort;
import kd.bos.list.IListColumn;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListColumnCompareServiceHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MulBdPermUtil;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.IndexModeSetEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.MultiFieldsSortEvent;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.service.ListFormShowParameterIn;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 基础平台列表视图类
 */
@KSObject
@SdkPublic
public class ListView extends AbstractListView {

    /**
     * Type names for trace spans: list marks spans around list-view work, plugin marks the span
     * around each basedata controller call in setTreeModelFilter.
     */
    private static final String SPAN_TYPE_NAME = "list";
    private static final String SPAN_TYPE_PLUGIN = "plugin";

    /**
     * Key of both the include-lower-levels checkbox control and its model value. When the control
     * is absent, lower levels count as included.
     */
    private static final String ISCONTAINLOWER = "iscontainlower";

    /**
     * Page-cache key that records where the grid's current query filter came from: tree after a
     * tree node click or a tree-only filter, fast after fast filtering.
     */
    private static final String QUERY_FILTER_PARAMETER_TYPE = "queryFilterParameterType";
    /**
     * Control key of the filter container. Every method here that uses it null-checks getControl
     * first, so pages without a container simply skip those steps.
     */
    private static final String FILTERCONTAINERID = "filtercontainerap";
    /**
     * Read in setBillListFilterParameter: when set and fast filters exist, the tree is focused on
     * its root and the cached tree list filter is replaced by an empty one.
     */
    private boolean isContainFastSearchValuesOnUpdateView = false; // 通过searchValueMap参数打开列表时为true, 快速过滤后定位到树根节点

    /**
     * Stores the container's cached filter values together with its control key, so
     * restoreQingFilterValues can find the same container again. Without a container the base
     * holder is returned.
     */
    @Override
    public QingCachedFilterHolder getQingCachedFilterHolder() {
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            return new QingCachedFilterHolder(new QingCachedFilterContainerFilterValues(FILTERCONTAINERID, filterContainer.getCachedFilterValues()));
        }
        return super.getQingCachedFilterHolder();
    }

    /**
     * 平台内部设置单据标识
     *
     * @param billFormId 单据标识
     */
    @Override
    public void setBillFormId(String billFormId) {
        // A page without the filter container sets the bill form id on the view alone.
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            filterContainer.setBillFormId(billFormId);
        }
        super.setBillFormId(billFormId);
    }

    /**
     * 获取树表视图对象
     *
     * @return 树表视图对象
     */
    @Override
    public ITreeListView getTreeListView() {
        // Created lazily on first access. The result stays null when the page has no treeview
        // control, so callers null-check it.
        if (treeListView == null) {
            initTreeListView();
        }
        return treeListView;
    }

    /**
     * Set only by initTreeListView, once per view. Left package-visible and read directly in
     * setBillListFilterParameter.
     */
    ITreeListView treeListView;
    /**
     * Created once so that only one forwarding listener is ever registered. Only the first grid
     * passed in receives it.
     */
    private ListColumnCompareTypesSetListener listColumnCompareTypesSetListener;

    /**
     * Maps a field name to its list of compare types. Built lazily by getFieldCompareTypeMap and
     * then reused for the life of the view.
     */
    private Map<String, List<CompareType>> fieldCompareTypeMap;

    @Override
    protected FormViewPluginProxy createPluginProxy() {
        // The casts of getService(FormViewPluginProxy.class) to ListViewPluginProxy throughout
        // this class expect the proxy to be of this list-specific type.
        return new ListViewPluginProxy();
    }

    private void addListColumnCompareTypesSetListener(BillList list) {
        // Guard makes repeated calls harmless: once the listener exists, later grids get nothing
        // from here.
        if (listColumnCompareTypesSetListener == null) {
            listColumnCompareTypesSetListener = listColumnCompareTypesSetEvent -> {
                // The proxy is looked up when the event fires, not when the listener is
                // registered.
                ListViewPluginProxy formViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
                formViewPluginProxy.fireListColumnCompareTypesSet(listColumnCompareTypesSetEvent);
            };
            list.addListColumnCompareTypesSetListener(listColumnCompareTypesSetListener);
        }
    }

    @Override
    protected void addBillListListener(BillList billList) {
        // The compare-types listener goes on before the base class adds its own grid listeners.
        addListColumnCompareTypesSetListener(billList);
        super.addBillListListener(billList);
    }

    @KSMethod
    @Override
    public OperationResult invokeOperation(String operationKey) {
        // Each operation carries the container's current selected values, serialized to Base64, so
        // handlers can see the filter in effect. Without a container only the flags below are set.
        OperateOption operateOption = OperateOption.create();
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            operateOption.setVariableValue("filterSelectedValues", SerializationUtils.serializeToBase64(filterContainer.getSelectedValues()));
        }
        // Both flags are set as the string "true", and the current app id from the show parameter
        // follows as SpecialDataPerm_CurrentAppId.
        operateOption.setVariableValue("isListViewOp4Mutex", Boolean.TRUE.toString());
        operateOption.setVariableValue("bos_support_bigdata_aysn", String.valueOf(true));
        operateOption.setVariableValue("SpecialDataPerm_CurrentAppId", getFormShowParameter().getAppId());
        return super.invokeOperation(operationKey, operateOption);
    }

    @Override
    public void refresh() {
        // Order matters. The tree refreshes first so its node filter is current, then the
        // container, then the base grid refresh, then the Qing and custom views that depend on the
        // grid. The span closes when the block exits, even on an exception.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListView.refresh", EntityTraceHint.getHintLinkAPM())) {
            if (isNeedRefreshTree()) {
                refreshTreeView();
            }
            FilterContainer filterContainer = getControl(FILTERCONTAINERID);
            if (filterContainer != null) {
                filterContainer.refresh();
            }
            super.refresh();
            refreshQingView();
            refreshCustomView();
        }
    }

    /**
     * Maps each requested id to the number of the matching selected row. Ids that are not selected
     * keep an empty string, and selected rows that were not requested are ignored. Example: ids
     * [1, 2] with only row 1 selected gives {1: number of row 1, 2: ""}.
     */
    protected HashMap<Object, Object> getNumberById(List<Object> ids) {
        ListSelectedRowCollection selectedRows = getSelectedRows();
        HashMap<Object, Object> map = new HashMap<>();
        for (Object id : ids) {
            map.put(id, "");
        }
        for (ListSelectedRow row : selectedRows) {
            Object key = row.getPrimaryKeyValue();
            if (map.containsKey(key)) {
                map.put(key, getNumber(row));
            }
        }
        return map;
    }

    /**
     * Which number is used depends on the list's entity type: the basedata number, the bill
     * number, or, for any other type, the primary key as text.
     */
    private String getNumber(ListSelectedRow row) {
        String number = "";
        EntityType et = getListModel().getDataEntityType();
        if (et instanceof BasedataEntityType) {
            number = row.getNumber();
        } else if (et instanceof BillEntityType) {
            number = row.getBillNo();
        } else {
            number = row.getPrimaryKeyValue().toString();
        }
        return number;
    }

    /**
     * 定位树视图的根节点
     */
    @Override
    public void focusRootNode() {

        // Focuses the tree root and records the root's list filter as the tree-root filter
        // parameter, which afterRefreshTreeView compares against. The grid filter then becomes the
        // fast filters if there are any, otherwise the tree's list filter, otherwise an empty
        // list.
        if (getTreeListView() != null) {
            getTreeListView().focusRootNode();
            getListCache().setTreeRootListFilterParameter(new FilterParameter(getTreeListView().getTreeModel().getListFilter(), null));
            BillList billList = getControl(context.getBillListId());
            List<QFilter> qFilters = new ArrayList<>();
            if (!context.getFastQueryFilterParameter().getQFilters().isEmpty()) {
                qFilters.addAll(context.getFastQueryFilterParameter().getQFilters());
            } else if (getTreeListView().getTreeModel().getListFilter() != null) {
                qFilters.add(getTreeListView().getTreeModel().getListFilter());

            }
            // Select fields are copied over so the grid keeps querying the same columns.
            FilterParameter filterParameter = new FilterParameter(qFilters, null);
            filterParameter.setSelectFields(getSelectFields());
            billList.setQueryFilterParameter(filterParameter);
        }

    }

    @Override
    protected FilterParameter getQueryFilterParameter() {
        // Uses the same precedence as focusRootNode: fast filters replace the tree's list filter.
        // Unlike there, a missing tree view or model gives an empty filter list rather than a
        // failure.
        List<QFilter> qFilters = new ArrayList<>();
        if (!context.getFastQueryFilterParameter().getQFilters().isEmpty()) {
            qFilters.addAll(context.getFastQueryFilterParameter().getQFilters());
        } else if (getTreeListView() != null && getTreeListView().getTreeModel() != null) {
            QFilter filter = getTreeListView().getTreeModel().getListFilter();
            if (filter != null) {
                qFilters.add(filter);
            }
        }
        FilterParameter filterParameter = new FilterParameter(qFilters, null);
        filterParameter.setSelectFields(getSelectFields());
        return filterParameter;
    }

    /**
     * isLoad is true when called from updateView and false when called from
     * registerFilterContainer. With true, every container init rebuilds the grid from metadata.
     * With false, it does so only when the filter context is not triggering a search. Plugins
     * always see the init event first.
     */
    private void addFilterContainerInitListener(FilterContainer filterContainer, boolean isLoad) {
        filterContainer.addFilterContainerInitListener(filterContainerInitEvent -> {
            ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
            FilterContainerInitArgs filterContainerInitArgs = new FilterContainerInitArgs(filterContainerInitEvent);
            listViewPluginProxy.fireFilterContainerInit(filterContainerInitArgs);
            if (isLoad || !context.getFilterControlContext().isTriggerSearch()) {
                initBillListByMetadata();
            }
        });
    }

    /**
     * Forwards set-filter events from filter columns to the list plugins.
     */
    private void addFilterContainerSetFilter(FilterContainer filterContainer) {
        filterContainer.addSetFilterListeners(setFilterEvent -> {
            ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
            listViewPluginProxy.fireFilterColumnSetFilter(setFilterEvent);
        });
    }

    /**
     * Returns a new mutable list holding the tree model's list filter, or an empty list when there
     * is none, so callers can append node filters to it. Expects the tree view and its model to
     * exist.
     */
    private List<QFilter> getTreeListFilters() {
        List<QFilter> qFilters = new ArrayList<>();
        QFilter filter = getTreeListView().getTreeModel().getListFilter();
        if (filter != null) {
            qFilters.add(filter);
        }
        return qFilters;
    }

    /**
     * Also removes the serialized fast filters from the page cache, so a later root-node click has
     * nothing to restore. Nothing happens without a container.
     */
    private void clearFastFilter() {
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            filterContainer.clearFast();
            getPageCache().remove("fast:filter");
        }
    }


    /**
     * For a group tree whose prop is not parent basedata. It asks the query for the child ids
     * under the clicked node's long number and widens every filter on the group field with an OR
     * over those ids, each converted to the prop's database type. A node not found under root, or
     * one with a blank long number, leaves the filters unchanged.
     */
    private void buildGroupChildFilter(TreeNode root,
                                       String currentId,
                                       List<QFilter> filters) {
        ITreeModel treeListModel = getTreeListView().getTreeModel();
        GroupProp groupProp = treeListModel.getGroupProp();
        TreeNode currentNode = root.getTreeNode(currentId);
        if (currentNode == null) {
            return;
        }
        String longNumber = currentNode.getLongNumber();
        if (StringUtils.isNotBlank(longNumber)) {
            String groupName = groupProp.getName();
            IQuery query = QueryFactory.createQuery();
            List<String> idArrays = query.getChildsId(groupProp, longNumber);
            // The iterator removes each matching filter and re-adds the same object at the same
            // position after widening it. Filters on other properties and null entries are left
            // alone.
            ListIterator<QFilter> listIterator = filters.listIterator();
            while (listIterator.hasNext()) {
                QFilter filter = listIterator.next();
                if (filter != null && filter.getProperty().equals(groupName)) {
                    listIterator.remove();
                    int dbType = groupProp.getDbType();
                    List<Object> ids = idArrays.stream().map(obj -> DbTypeConverter.safeConvert(dbType, obj))
                            .collect(Collectors.toList());
                    filter.or(new QFilter(groupName, "in", ids.toArray()));

                    listIterator.add(filter);

                }
            }
        }
    }

    /**
     * For a parent-basedata tree. When the include-current checkbox is on and the prop shows the
     * current node, the node's own id is ORed into the first filter. Its descendants are then
     * added, by long number or by child ids depending on the entity.
     */
    private void buildTreeChildFilter(TreeNode root,
                                      String currentId,
                                      List<QFilter> filters) {

        // Defaults to including the current node when the page has no iscontainnow control.
        boolean containNow = true;
        FieldEdit nowEdit = this.getControl("iscontainnow");
        if (nowEdit != null) {
            containNow = (boolean) nowEdit.getModel().getValue("iscontainnow");
        }
        ITreeModel treeListModel = getTreeListView().getTreeModel();
        GroupProp groupProp = treeListModel.getGroupProp();
        TreeNode currentNode = root.getTreeNode(currentId);
        if (currentNode == null) {
            return;
        }
        String longNumber = currentNode.getLongNumber();
        if (StringUtils.isNotBlank(longNumber)) {
            // The current node's id is added only when a first filter already exists to OR it
            // into. An empty list gets no id filter here.
            if (!filters.isEmpty()
                    && containNow
                    && ((ParentBasedataProp) groupProp).isShowTreeNow()) {

                int dbType = groupProp.getDbType();
                Object id = DbTypeConverter.safeConvert(dbType, currentId);
                QFilter filter = new QFilter("id", "=", id);
                filters.get(0).or(filter);
            }
            EntityType et = getListModel().getDataEntityType();
            BasedataEntityType bet = groupProp.getEntityType();
            // When the list shows the tree's own basedata, descendants match by long-number
            // prefix. Example: long number 01 with delimiter . gives like 01.%, which matches
            // 01.02 but not 01 itself.
            if (et.getName().equals(bet.getName())) {
                String longNumberDLM = ((ParentBasedataProp) groupProp).getLongNumberDLM();
                QFilter qFilter = new QFilter("longnumber",
                        "like", longNumber + longNumberDLM + "%");
                // The prefix filter is ORed into the first filter if there is one, otherwise it
                // becomes the only filter.
                if (!filters.isEmpty()) {
                    filters.get(0).or(qFilter);
                } else {
                    filters.add(qFilter);
                }
            } else {

                // Otherwise the list entity differs from the tree's basedata, so filters on the
                // group field are widened by child ids instead.
                buildCustomTreeFilter(groupProp, longNumber, filters);

            }
        } else {
            // A node with a blank long number has no descendants to match, so only the
            // current-node id filter can apply.
            if (!filters.isEmpty()
                    && containNow
                    && ((ParentBasedataProp) groupProp).isShowTreeNow()) {

                int dbType = groupProp.getDbType();
                Object id = DbTypeConverter.safeConvert(dbType, currentId);
                QFilter filter = new QFilter("id", "=", id);
                filters.get(0).or(filter);
            }
        }
    }

    /**
     * The same child-id widening as buildGroupChildFilter, but for a long number the caller has
     * already resolved. Each filter on the group field is replaced in place by itself ORed with an
     * in filter over the converted ids.
     */
    private void buildCustomTreeFilter(GroupProp groupProp, String longNumber,
                                       List<QFilter> filters) {
        String groupName = groupProp.getName();
        IQuery query = QueryFactory.createQuery();
        List<String> idArrays = query.getChildsId(groupProp, longNumber);
        ListIterator<QFilter> listIterator = filters.listIterator();
        while (listIterator.hasNext()) {
            QFilter filter = listIterator.next();
            if (filter != null && filter.getProperty().equals(groupName)) {
                listIterator.remove();
                int dbType = groupProp.getDbType();
                List<Object> ids = idArrays.stream().map(obj -> DbTypeConverter.safeConvert(dbType, obj))
                        .collect(Collectors.toList());
                filter.or(new QFilter(groupName, "in", ids.toArray()));

                listIterator.add(filter);

            }
        }
    }


    /**
     * Reads the include-lower and show-disabled checkboxes, defaulting to include lower and hide
     * disabled. It pushes the disabled setting to the grid, then changes the given filters in
     * place according to the clicked node and the kind of group prop. It returns without change
     * when there is no model, node, root or group prop.
     */
    private void addContainNowOrLowerFilter(Object currentNodeId, List<QFilter> filters) {
        ITreeModel treeListModel = getTreeListView().getTreeModel();

        FieldEdit lowerEdit = this.getControl(ISCONTAINLOWER);
        boolean containLower = true;
        if (lowerEdit != null) {
            containLower = (boolean) lowerEdit.getModel().getValue(ISCONTAINLOWER);
        }

        FieldEdit showDisabledDataEdit = this.getControl("isshowdisabled");
        boolean showDisabledData = false;
        if (showDisabledDataEdit != null) {
            showDisabledData = (boolean) showDisabledDataEdit.getModel().getValue("isshowdisabled");
        }
        BillList billList = this.getControl(context.getBillListId());
        // The show-disabled setting reaches the grid even when no node is selected. The grid
        // control is expected to exist.
        billList.setShowDisabledData(showDisabledData);
        if (treeListModel != null && currentNodeId != null) {
            GroupProp groupProp = treeListModel.getGroupProp();
            // The node id is expected to be a String, since it is compared against the root's id.
            String currentId = (String) currentNodeId;
            TreeNode root = treeListModel.getRoot();
            if (root != null
                    && groupProp != null) {
                //包含下级且点击根节点时不需要增加过滤条件
                if (containLower && currentId.equals(root.getId())) {
                    return;
                }
                // Group props that show lower levels get child-id widening when lower levels are
                // included. Parent-basedata props always go through buildTreeChildFilter, whatever
                // the include-lower flag says.
                if (containLower
                        && groupProp.isShowTreeLower()
                        && !(groupProp instanceof ParentBasedataProp)) {
                    buildGroupChildFilter(root, currentId, filters);
                } else if (groupProp instanceof ParentBasedataProp) {
                    buildTreeChildFilter(root, currentId, filters);
                } else if (!containLower &&
                        currentNodeId.toString().equals(root.getId())) {
                    // Root clicked with include-lower off: a filter on the group field equal to 0
                    // is added.
                    QFilter filter = new QFilter(groupProp.getName(), "=", 0);
                    filters.add(filter);
                } else {
                    // Any other case adds no filter. The include-lower checkbox is hidden when the
                    // prop does not show lower levels.
                    if (!groupProp.isShowTreeLower()) {
                        this.setVisible(false, "iscontainlower");
                    }
                }
            }
        }
    }

    /**
     * Starts from the tree list filters when the caller passes null or an empty list, then adds
     * node filters unless the page cache holds isCacel as "true". Returns the list actually used,
     * which may be a new one, so callers use the return value.
     */
    private List<QFilter> addLowerTreeNodeFilters(Object currentNodeId, List<QFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            filters = getTreeListFilters();
        }
        String isCacel = getPageCache().get("isCacel");
        if (!"true".equals(isCacel)) {
            addContainNowOrLowerFilter(currentNodeId, filters);
        }
        return filters;
    }

    /**
     * 监听树节点单击事件<br>
     *
     */
    private void addTreeNodeClickListener(ITreeListView treeListView) {
        // On each click, plugins see the event first. A non-root click clears the fast filter, and
        // unless plugins cancel, the grid is re-queried with the node's filters and rebound.
        treeListView.addTreeNodeClickListener(new TreeNodeClickListener() {
            @Override
            public void treeNodeClick(TreeNodeEvent evt) {

                ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
                listViewPluginProxy.fireTreeNodeClick(evt);
                String rootId = "";
                if (treeListView.getTreeModel().getRoot() != null) {
                    rootId = treeListView.getTreeModel().getRoot().getId();
                }
                // A root click keeps the fast filters so they can be re-applied below.
                if (!StringUtils.equals(rootId, String.valueOf(evt.getNodeId()))) {
                    clearFastFilter();
                }
                if (!evt.isCancel()) {
                    BillList billList = ListView.this.getControl(context.getBillListId());
                    if (billList != null) {
                        List<QFilter> filters = addLowerTreeNodeFilters(evt.getNodeId(), null);
                        getListCache().setTreeListFilterParameter(new FilterParameter(filters, null));
                        // Fast filters saved in the page cache are appended to the grid filter
                        // only for a root click. For other nodes they were cleared above.
                        if (StringUtils.equals(rootId, String.valueOf(evt.getNodeId()))) {
                            String fastfilter = getPageCache().get("fast:filter");
                            if (StringUtils.isNotBlank(fastfilter)) {
                                List<QFilterDto> fastQfilters = SerializationUtils.fromJsonStringToList(fastfilter, QFilterDto.class);
                                for (QFilterDto filterDto : fastQfilters) {
                                    filters.add(QFilter.fromSerializedString(filterDto.getFilter()));
                                }
                            }
                        }

                        billList.setQueryFilterParameter(new FilterParameter(filters, null));
                        //树列表
                        getPageCache().put(QUERY_FILTER_PARAMETER_TYPE, "tree");
                        // When the tree's view was opened as a lookup, the grid selection is kept
                        // across node changes. Otherwise it is cleared.
                        boolean isF7 = false;
                        if (evt.getSource() instanceof TreeView) {
                            TreeView treeView = (TreeView) evt.getSource();
                            if (treeView != null && treeView.getView() != null && treeView.getView().getFormShowParameter() instanceof ListShowParameter) {
                                isF7 = ((ListShowParameter) treeView.getView().getFormShowParameter()).isLookUp();
                            }
                        }
                        if (!isF7) {
                            billList.clearSelection();
                        }
                        // Filter grid setup runs before the grid rebinds with the new filter, and
                        // the Qing view follows the rebound grid.
                        initFilterGridView();
                        billList.bindData(null);

                        refreshQingView();
                    }
                }
            }
        });

        // The custom view is refreshed once, when the listener is installed, not on each click.
        refreshCustomView();
    }

    /**
     * 自动刷新树视图数据
     */
    private void refreshTreeView() {

        // Runs only when the tree's group prop asks for refresh. With no current node or no root,
        // the whole tree reloads and only the grid filter is reconciled. If the current node is no
        // longer in the tree, only the filter is reconciled. Otherwise the node is reloaded, or
        // for a parent-basedata tree its parent, and the node filters are rebuilt.
        try (EntityTraceSpan refreshTreeSpan = EntityTracer.create(SPAN_TYPE_NAME, "ListView.refreshTreeView", EntityTraceHint.getHintLinkAPM())) {
            boolean canRefreshTree = this.getTreeListView() != null && getTreeListView().getTreeModel() != null
                    && getTreeListView().getTreeModel().getGroupProp() != null
                    && getTreeListView().getTreeModel().getGroupProp().isNeedRefreshTree();
            if (!canRefreshTree) {
                return;
            }
            List<QFilter> filters = getTreeListFilters();
            GroupProp prop = getTreeListView().getTreeModel().getGroupProp();
            Object currentId = getTreeListView().getTreeModel().getCurrentNodeId();
            TreeNode root = getTreeListView().getTreeModel().getRoot();
            if (currentId == null || root == null) {
                getTreeListView().refreshTreeView();
                afterRefreshTreeView(filters);
                return;
            }
            TreeNode treeNode = root.getTreeNode(currentId.toString());
            if (treeNode == null) {
                afterRefreshTreeView(filters);
                return;
            }

            // Tree filters from the show parameter, and for parent-basedata trees the controller
            // filters, are added to the tree model before nodes are reloaded.
            this.setTreeFilterParameter();
            if (prop instanceof ParentBasedataProp) {
                setTreeModelFilter();
                if (currentId.equals(root.getId())) {
                    getTreeListView().getTreeModel().refreshNode(root.getId());
                    getTreeListView().refreshTreeNode(root.getId(), false);
                } else {

                    // A non-root node reloads through its parent. The parent is then expanded and
                    // the current node, read again after the reload, is refocused if it is still
                    // present.
                    String parentId = treeNode.getParentid();
                    getTreeListView().getTreeModel().refreshNode(parentId);

                    getTreeListView().refreshTreeNode(parentId, false);

                    currentId = getTreeListView().getTreeModel().getCurrentNodeId();
                    TreeNode afterNode = root.getTreeNode(currentId.toString());
                    if (afterNode != null) {
                        getTreeListView().getTreeView().expand(parentId);
                        getTreeListView().getTreeView().focusNode(afterNode);
                    }

                    // Discards the list so that addLowerTreeNodeFilters rebuilds it from the tree
                    // list filters for the refocused node.
                    filters = null;
                }
            } else {
                getTreeListView().getTreeModel().refreshNode(currentId);
                getTreeListView().refreshTreeNode(currentId.toString(), false);
            }
            filters = this.addLowerTreeNodeFilters(currentId, filters);
            this.cacheTreeFilterParameter();
            // Drops this page's cached matchNodes entry once the tree has been reloaded.
            String matchNodesCacheKey = this.getPageId() + "_" + "matchNodes";
            this.getPageCache().remove(matchNodesCacheKey);
            this.afterRefreshTreeView(filters);
        }


    }


    /**
     * Serializes the show parameter's tree filters into the page cache under customTreeFilter as
     * JSON QFilterDto strings. An empty list leaves any earlier entry in place.
     */
    private void cacheTreeFilterParameter() {
        ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
        List<QFilter> qFilters = listShowParameter.getTreeFilterParameter().getQFilters();
        if (!qFilters.isEmpty()) {
            List<QFilterDto> cacheFilters = new ArrayList<>(qFilters.size());
            for (QFilter qFilter : qFilters) {
                cacheFilters.add(new QFilterDto(qFilter.toSerializedString()));
            }
            this.getPageCache().put("customTreeFilter", SerializationUtils.toJsonString(cacheFilters));
        }
    }

    /**
     * The grid filter is replaced by the given filters, and fast filters are cleared, when a tree
     * list filter exists without fast filters, or when the given filters' text differs, ignoring
     * case, from the tree-root filters recorded by focusRootNode. The && binds before the ||.
     * Otherwise the grid keeps its filter. filters must not be null.
     */
    private void afterRefreshTreeView(List<QFilter> filters) {

        if (!getListCache().getTreeListFilterParameter().getQFilters().isEmpty() && context.getFastQueryFilterParameter().getQFilters().isEmpty()
                || !filters.toString().equalsIgnoreCase(getListCache().getTreeRootListFilterParameter().getQFilters().toString())) {
            clearFastFilter();
            getListCache().setTreeListFilterParameter(new FilterParameter(filters, null));
            BillList billList = getControl(context.getBillListId());
            if (billList != null) {
                billList.setQueryFilterParameter(new FilterParameter(filters, null));
            }
            return;
        }
    }

    /**
     * 根据基础资料控制插件设置树模型的过滤条件
     */
    private void setTreeModelFilter() {
        // Each basedata controller plugin of the tree's entity type adds core filters to one event
        // marked with the TREE source, each call in its own trace span. The collected filters are
        // appended to the tree model's tree filter.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListView.setTreeModelFilter", EntityTraceHint.getHintLinkAPM())) {
            ListShowParameter listShowParameter = (ListShowParameter) getFormShowParameter();
            ITreeModel treemodel = getTreeListView().getTreeModel();
            BasedataEntityType entityType = treemodel.getGroupProp().getEntityType();
            BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, listShowParameter, BasedataControllerSourceEnum.TREE); // NOSONAR
            List<IBasedataController> controllers = BasedataHelper.createPlugin(entityType.getBasedataControllersProp());
            for (IBasedataController controller : controllers) {
                try (EntityTraceSpan controllerSpan = EntityTracer.create(SPAN_TYPE_PLUGIN, controller.getClass().getName() + ".buildBaseDataCoreFilter")) {
                    controller.buildBaseDataCoreFilter(event);
                }
            }
            if (!event.getQfilters().isEmpty()) {
                treemodel.getTreeFilter().addAll(event.getQfilters());
            }
        }
    }

    /**
     * 设置树表过滤条件
     */
    private void setTreeFilterParameter() {
        // Appends the show parameter's tree filters to the tree model's tree filter on each call.
        // Nothing is removed first.
        ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
        List<QFilter> qFilters = listShowParameter.getTreeFilterParameter().getQFilters();
        if (!qFilters.isEmpty()) {
            ITreeModel treeModel = getTreeListView().getTreeModel();
            treeModel.getTreeFilter().addAll(qFilters);
        }
    }

    /**
     * 设置FilterContainer的Title
     *
     * @param filterContainer 过滤容器
     */
    private void setFilterContainerTitle(FilterContainer filterContainer) {
        // The show parameter caption is used first. Only when both it and the container's current
        // title are blank does the form config caption take over. A blank result leaves the
        // container title unchanged.
        LocaleString title = new LocaleString(getFormShowParameter().getCaption());
        if (StringUtils.isBlank(title) && StringUtils.isBlank(filterContainer.getTitle())) {
            title = FormMetadataCache.getFormConfig(getBillFormId()).getCaption();
        }
        if (StringUtils.isNotBlank(title)) {
            filterContainer.setTitle(title);
        }
    }

    @Override
    protected boolean isLinkQuery() {
        // With a container, link-query mode means the container holds linked primary keys.
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            return !filterContainer.getLinkQueryPkIdCollection().isEmpty();
        }
        return super.isLinkQuery();
    }

    @Override
    protected void initLinkQueryPkIdCollection() {
        // Copies the link-query description and primary-key collection from the show parameter
        // into the container. Without a container nothing is copied here.
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            ListShowParameter listShowParameter = (ListShowParameter) getFormShowParameter();
            filterContainer.setLinkQueryDescription(listShowParameter.getLinkQueryDescription());
            filterContainer.putLinkQueryPkIdCollection(listShowParameter.getLinkQueryPkIdCollection());
        }
    }

    @Override
    protected void restoreQingFilterValues() {
        // Resets the main container's cached values to empty. If the Qing holder came from a
        // filter container, its saved values are then restored into the container with the saved
        // key, which may be the same one.
        super.restoreQingFilterValues();
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            filterContainer.setCachedFilterValues(new FilterContainerFilterValues());
        }
        if (qingCachedFilterHolder != null && qingCachedFilterHolder.getQingCachedFilterValues() instanceof QingCachedFilterContainerFilterValues) {
            QingCachedFilterContainerFilterValues qingCachedFilterContainerFilterValues = (QingCachedFilterContainerFilterValues) qingCachedFilterHolder.getQingCachedFilterValues();
            FilterContainer qingFilterContainer = getControl(qingCachedFilterContainerFilterValues.getControlKey());
            if (qingFilterContainer != null) {
                qingFilterContainer.setCachedFilterValues(qingCachedFilterContainerFilterValues.getCachedFilterValues());
            }
        }
    }

    @Override
    public void updateView() {

        // Order: the tree first, then container setup and listeners, then the plugin events for
        // multi-sort, index mode and custom sum, then the base update, then the Qing and custom
        // views and the F7 preselection.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListView.updateView", EntityTraceHint.getHintLinkAPM())) {

            refreshTreeView();

            ListShowParameter listShowParameter = (ListShowParameter) getFormShowParameter();
            FilterContainer filterContainer = getControl(FILTERCONTAINERID);
            BillList billList = getControl(context.getBillListId());
            context.setArchiveKey(listShowParameter.getArchiveKey());
            if (filterContainer != null) {
                setFilterContainerTitle(filterContainer);
                // Here the init listener is registered with isLoad true, so each container init
                // rebuilds the grid from metadata.
                addFilterContainerCommonBaseDataColumnDependFieldSetListener(filterContainer);
                addFilterContainerSetFilter(filterContainer);
                addFilterContainerInitListener(filterContainer, true);
                addSetFilterContainerFlatListener(filterContainer);
                addSetFilterContainerBaseDataSearchClosedListener(filterContainer);
                addCloseQueryByOrListener(filterContainer);
                addExpandListener(filterContainer);

                // A searchValueMap custom parameter presets the container's search values and sets
                // the flag that later sends the tree back to its root.
                if (listShowParameter.getCustomParam("searchValueMap") != null) {
                    this.isContainFastSearchValuesOnUpdateView = true;
                    filterContainer.setSearchValueMap((Map) listShowParameter.getCustomParam("searchValueMap"));
                }
                // After the container binds, the selected main orgs are applied, the grid takes
                // its filter, and plugins decide whether sums load with the first page.
                filterContainer.addAfterBindDataListener(afterBindDataEvent -> {
                    this.setSelectedMainOrgIds(context.getSelectedMainOrgIds());
                    if (billList != null) {
                        setBillListFilterParameter(billList);
                        ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
                        SumDataLoadOnFirstSetEvent sumDataLoadOnFirstSetEvent = new SumDataLoadOnFirstSetEvent(this);
                        listViewPluginProxy.fireSumDataLoadOnFirstSet(sumDataLoadOnFirstSetEvent);
                        billList.setSumDataLoadOnFirst(sumDataLoadOnFirstSetEvent.isSumDataLoadOnFirst());
                    }
                });
                // The filter scheme id is set after all container listeners are in place.
                filterContainer.setSchemeId(listShowParameter.getFilterSchemeId());
            }
            ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
            MultiFieldsSortEvent multiFieldsSortEvent = new MultiFieldsSortEvent(this);
            listViewPluginProxy.fireSetMultiSortFields(multiFieldsSortEvent);
            // Sort fields from plugins are cached only when there are some.
            if (!multiFieldsSortEvent.getMultiSortFields().isEmpty()) {
                getListCache().putMultiSortFields(multiFieldsSortEvent.getMultiSortFields());
            }
            // The user's saved multi-sort config is read under the key billFormId_msf, using the
            // grid's form id when a grid exists and the view's otherwise.
            String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(),
                    (billList != null ? billList.getBillFormId() : this.getBillFormId()) + "_msf");
            if (StringUtils.isNotBlank(setting)) {
                getListCache().putFieldSortConfig(SerializationUtils.fromJsonStringToList(setting,
                        FieldSort.class));
            }
            // 设置列表是否启用带索引的检索模式
            IndexModeSetEvent indexModeSetEvent = new IndexModeSetEvent(this);
            // Index mode can only be switched on here. Custom sum below can only be switched off.
            listViewPluginProxy.fireSetIndexMode(indexModeSetEvent);
            if (billList != null && indexModeSetEvent.isIndexMode()) {
                // 列表使用索引模式
                billList.setIndexMode(true);
            }
            EnableCustomSumEvent enableCustomSumEvent = new EnableCustomSumEvent(this);
            listViewPluginProxy.fireSetEnableCustomSum(enableCustomSumEvent);
            if (billList != null && !enableCustomSumEvent.isEnableCustomSum()) {
                billList.setEnableCustomSum(false);
            }

            // The base update runs only after the grid flags and caches above are set.
            super.updateView();
            refreshQingView();
            refreshCustomView();
            listShowParameterRowsSelected(listShowParameter, billList);
        }
    }

    /**
     * In multi-select F7 mode with existing selections, sets authorized data for them and adds
     * them to the side list only when none of them is among the current page's rows.
     */
    private void listShowParameterRowsSelected(ListShowParameter listShowParameter, BillList billList) {
        F7SelectedList f7SelectedList = getControl(context.getF7SeletedControlId());
        // F7多选
        if (billList != null && f7SelectedList != null && listShowParameter.isMultiSelect()) {
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            // 勾选过
            if (!selectedRows.isEmpty()) {
                // Lookups use ListSelectedRow's equals and hashCode. The scan stops at the first
                // selected row found on the current page.
                Set<ListSelectedRow> currentRowSet = new HashSet<>(16);
                for (ListSelectedRow listSelectedRow : getCurrentListAllRowCollection()) {
                    currentRowSet.add(listSelectedRow);
                }
                boolean hasCurrent = false;
                for (ListSelectedRow selectedRow : selectedRows) {
                    if (currentRowSet.contains(selectedRow)) {
                        hasCurrent = true;
                        break;
                    }
                }
                // Items are built, and authorized data set, even when they are not added.
                List<ValueTextItem> selectedItems = getF7SelectedItems(selectedRows);
                // 设置勾选行的授权数据
                this.setMulAuthorizedData(selectedRows);
                // 当前列表没有已勾选的数据
                if (!hasCurrent) {
                    f7SelectedList.addItems(selectedItems);
                }
            }
        }
    }

    private void setMulAuthorizedData(ListSelectedRowCollection selectedRows) {
        // Skipped when the parent view is a report.
        if (getViewNoPlugin(getFormShowParameter().getParentPageId()) instanceof ReportView) {
            return;
        }
        ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
        F7SelectedList f7SelectedList = getControl(context.getF7SeletedControlId());
        String originFieldKey = (String) listShowParameter.getCustomParam("originFieldKey");
        if (StringUtils.isNotBlank(originFieldKey)) {
            String parentFormId = listShowParameter.getParentFormId();
            // The parent form id is replaced by its entity type id before the permission check.
            // Only when the service reports a multi-basedata data rule for this user, app, entity
            // and originFieldKey, and rows are selected, are their primary keys registered as
            // authorized data on the side list.
            parentFormId = FormMetadataCache.getFormConfig(parentFormId).getEntityTypeId();
            ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
            Long userId = RequestContext.get().getCurrUserId();
            String appId = listShowParameter.getAppId();
            Map<String, Object> customParams = new HashMap<>();
            customParams.putAll(listShowParameter.getCustomParams());
            boolean hasRule = permissionService.existsMulBdPropDataRule(userId, appId, parentFormId, originFieldKey, customParams);
            // Custom parameters are copied into a new map before being passed to the permission
            // service.
            if (hasRule && !selectedRows.isEmpty()) {
                List<Object> pks = new ArrayList<>();
                for (ListSelectedRow row : selectedRows) {
                    pks.add(row.getPrimaryKeyValue());
                }
                MulBdPermUtil.setAuthorizedData(this, f7SelectedList.getKey(), pks);
            }
        }
    }

    /**
     * Runs only while no tree list view exists and a treeview control is present. Plugins may
     * supply their own view through the create event, otherwise the default TreeListView is used.
     * The click listener is attached before initialize.
     */
    private void initTreeListView() {
        if (treeListView == null
                && this.getControl("treeview") != null) {
            // listModel is reset before the tree list view is created.
            listModel = null;
            CreateTreeListViewEvent e = new CreateTreeListViewEvent(this);
            ((ListViewPluginProxy) getPluginProxy()).fireCreateTreeListView(e);
            if (e.getView() == null) {
                treeListView = new TreeListView();
            } else {
                this.treeListView = e.getView();
            }

            if (treeListView != null) {
                addTreeNodeClickListener(treeListView);
                treeListView.initialize(this, this.getControl("treeview"));
            }
        }
    }

    @Override
    protected void initialContext() {
        // The base context is built first, so the container receives the final bill form id and
        // context. The tree view is created last.
        super.initialContext();
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            filterContainer.setBillFormId(getBillFormId());
            filterContainer.setContext(context);
            filterContainer.setNeedShareScheme(true);
            // An optional searchFields custom parameter is passed to the container as its list of
            // search fields.
            if (this.getFormShowParameter().getCustomParam("searchFields") != null) {
                filterContainer.setSearchFields((List<String>) this.getFormShowParameter().getCustomParam("searchFields"));
            }
        }
        initTreeListView();
    }

    @Override
    protected Map<String, Object> getListMetadata() {
        // List metadata comes from the form metadata cache, keyed by the bill form id.
        return FormMetadataCache.getListMeta(getBillFormId());
    }

    /**
     * 打开单据页面或者设置lookup返回数据
     */
    @Override
    protected void openBillOrReturnData() {
        // Lookup pages return the chosen data to the caller. Other pages open the bill.
        if (this.isLookup()) {
            // lookup模式直接返回数据
            returnLookupData();
        } else {
            openBill();
        }
    }

    /**
     * Builds side-list items. Each value is the row's string form. Each text is the first
     * non-blank of the name (or the cached fullname when the bill parameter enables F7 full
     * names), the number, and the bill no. Example: a row with a blank name and number 001 shows
     * 001.
     */
    private List<ValueTextItem> getF7SelectedItems(ListSelectedRowCollection listSelectedRowCollection) {
        List<ValueTextItem> valueTextItems = new ArrayList<>();
        String text = "";
        Map<Object, DynamicObject> map = new HashMap<Object, DynamicObject>(0);
        FuzzySearch fuzzySearch = ParameterReader.loadBillParameterFormCache(this.getEntityTypeId()).getFuzzySearch();
        if (fuzzySearch != null && fuzzySearch.isF7FullName()) {
            // 从缓存读取fullname字段
            Object[] ids = listSelectedRowCollection.getPrimaryKeyValues();
            // Full names are loaded in one cache call for all selected ids rather than once per
            // row.
            map = BusinessDataServiceHelper.loadFromCache(this.getEntityTypeId(), "fullname",
                    new QFilter[]{new QFilter("id", "in", ids)});
        }
        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            String name = "";
            if (fuzzySearch != null && fuzzySearch.isF7FullName()) {
                Object object = map.get(listSelectedRow.getPrimaryKeyValue()).get("fullname");
                if (object != null) {
                    name = object.toString();
                }
            } else {

                name = listSelectedRow.getName();
            }
            // Falls back to the bill no even when it is blank.
            text = StringUtils.isNotBlank(name) ? name
                    : StringUtils.isNotBlank(listSelectedRow.getNumber()) ? listSelectedRow.getNumber()
                    : listSelectedRow.getBillNo();
            valueTextItems.add(new ValueTextItem(listSelectedRow.toString(), text));
        }
        return valueTextItems;
    }

    /**
     * 列表F7多选模式下添加右侧已选控件的事件监听
     */
    void addF7SelectedListener(BillList billList) {
        // Keeps the grid selection and the side list in step. Row clicks add items, removing one
        // item restores the grid selection from it, clearing keeps only the unremovable primary
        // keys, and drag sorting reorders the selected rows. Every change saves the list cache.
        F7SelectedList f7SelectedList = getControl(context.getF7SeletedControlId());
        if (f7SelectedList != null) {
            billList.addListRowClickListener(new ListRowClickListener() {
                @Override
                public void listRowDoubleClick(ListRowClickEvent event) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void listRowClick(ListRowClickEvent listRowClickEvent) {
                    // In merge-row mode the items come from the bill-level row collection.
                    f7SelectedList.addItems(getF7SelectedItems(isMergeRow()
                            ? listRowClickEvent.getListSelectedRowCollection().getBillListSelectedRowCollection() // NOSONAR
                            : listRowClickEvent.getListSelectedRowCollection()));
                }
            });
            // 删除已选数据事件监听
            f7SelectedList.addF7SelectedListRemoveListener(f7SelectedListRemoveEvent -> {
                // The removal event's parameter is passed as text to restore the grid selection.
                billList.restoreSelection(f7SelectedListRemoveEvent.getParam().toString());
                getListCache().savePageCache();
            });
            // 清空已选数据事件监听，保留缓存中不可移除的数据
            f7SelectedList.addF7SelectedListRemoveAllListener(f7SelectedListRemoveEvent -> {
                FormShowParameter showParameter = getFormShowParameter();
                String parentFormId = (String) showParameter.getCustomParam("originFormId");
                String originFieldKey = (String) showParameter.getCustomParam("originFieldKey");
                // Unremovable primary keys are stored as a JSON list under the key
                // originFormId__originFieldKey. When the entry is blank, all selection is cleared.
                String json = getPageCache().get(parentFormId + "__" + originFieldKey);
                if (StringUtils.isNotBlank(json)) {
                    List<String> unRemovablePks = SerializationUtils.fromJsonStringToList(json, String.class);
                    billList.restoreUnRemovablePks(unRemovablePks);
                } else {
                    clearSelection();
                }
                getListCache().savePageCache();
            });
            // 已选列表拖拽排序事件监听
            f7SelectedList.addF7SelectedListSortListener(f7SelectedListSortEvent -> {
                // The side list is rebuilt in the order of the sorted selected rows.
                ListSelectedRowCollection listSelectedRowCollection = billList.sortListSelectedRowsByKeys(f7SelectedListSortEvent.getSortItems());
                f7SelectedList.addItems(getF7SelectedItems(listSelectedRowCollection));
                getListCache().savePageCache();
            });
        }
    }

    @Override
    protected void setBillListFilterParameter(BillList billList) {
        // A tree filter without fast filters means the grid uses the cached tree filter and the
        // source is marked tree. Otherwise fast filters lead. With a tree, they either send it
        // back to root or get the tree's list filter added. Without fast filters, the tree's list
        // filter and node filters are rebuilt.
        if (!getListCache().getTreeListFilterParameter().getQFilters().isEmpty()
                && context.getFastQueryFilterParameter().getQFilters().isEmpty()) {
            if (context.getFastQueryFilterParameter().getQFilters().isEmpty()
                    && !getListCache().getTreeListFilterParameter().getQFilters().isEmpty()) {
                billList.setQueryFilterParameter(new FilterParameter(getListCache().getTreeListFilterParameter().getQFilters(), null));
                //树列表
                getPageCache().put(QUERY_FILTER_PARAMETER_TYPE, "tree");
                this.cacheFastFilters();
            }
        } else {
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.addAll(context.getFastQueryFilterParameter().getQFilters());
            if (!qFilters.isEmpty()) {
                // The tree jumps to its root when its model asks to go back to root, or when the
                // list was opened with searchValueMap.
                if (treeListView != null && treeListView.getTreeModel() instanceof TreeListModel
                        && (((TreeListModel) treeListView.getTreeModel()).isGobackToRoot() || this.isContainFastSearchValuesOnUpdateView)) {
                    focusRootNode();
                    getListCache().setTreeListFilterParameter(new FilterParameter());
                } else if (treeListView != null && treeListView.getTreeModel() != null) {
                    // Otherwise the tree's list filter is added after the fast filters and the
                    // source is marked fast.
                    Object currentNodeId = treeListView.getTreeModel().getCurrentNodeId();
                    QFilter filter = getTreeListView().getTreeModel().getListFilter();
                    getTreeListView().getTreeModel().setCurrentNodeId(currentNodeId);
                    qFilters.add(filter);
                }
                //快速过滤
                getPageCache().put(QUERY_FILTER_PARAMETER_TYPE, "fast");
            } else if (treeListView != null && treeListView.getTreeModel() != null) {
                Object currentNodeId = treeListView.getTreeModel().getCurrentNodeId();
                QFilter filter = getTreeListView().getTreeModel().getListFilter();
                if (currentNodeId != null) {
                    getTreeListView().getTreeModel().setCurrentNodeId(currentNodeId);
                }
                if (filter != null) {
                    qFilters.add(filter);
                }
                addContainNowOrLowerFilter(currentNodeId, qFilters);
            }
            // Only a non-empty list built without fast filters is cached as the tree list filter.
            if (context.getFastQueryFilterParameter().getQFilters().isEmpty() && !qFilters.isEmpty()) {
                getListCache().setTreeListFilterParameter(new FilterParameter(qFilters, null));
            }
            billList.setQueryFilterParameter(new FilterParameter(qFilters, null));
            // Fast filters are serialized again after each filter change, so a later root click
            // can restore them.
            this.cacheFastFilters();
        }
        super.setBillListFilterParameter(billList);
    }

    /**
     * Writes the context's fast filters as JSON QFilterDto strings under fast:filter. An empty
     * list still writes an entry, which gives no filters when read back.
     */
    private void cacheFastFilters() {
        List<QFilterDto> fastfilters = new ArrayList<>(10);
        for (QFilter qFilter : context.getFastQueryFilterParameter().getQFilters()) {
            fastfilters.add(new QFilterDto(qFilter.toSerializedString()));
        }
        getPageCache().put("fast:filter", SerializationUtils.toJsonString(fastfilters));
    }

    /**
     * Attaches the container listeners for registerListener: init with isLoad false, plus scheme
     * validation, search clicks and mode switches. After a triggering search, or after any mode
     * switch, the grid gets a fresh filter and rebinds.
     */
    private void registerFilterContainer(ListViewPluginProxy listViewPluginProxy) {
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            addFilterContainerCommonBaseDataColumnDependFieldSetListener(filterContainer);
            addFilterContainerSetFilter(filterContainer);
            addFilterContainerInitListener(filterContainer, false);
            addSetFilterContainerFlatListener(filterContainer);
            addSetFilterContainerBaseDataSearchClosedListener(filterContainer);
            addCloseQueryByOrListener(filterContainer);
            addExpandListener(filterContainer);
            addSchemeValidateListener(filterContainer);

            filterContainer.addSearchClickListener(searchClickEvent -> {
                FilterContainerSearchClickArgs filterContainerSearchClickArgs = new FilterContainerSearchClickArgs(searchClickEvent);
                listViewPluginProxy.fireFilterContainerSearchClick(filterContainerSearchClickArgs);
                // The search event's filter parameter is set to null once plugins have handled the
                // click.
                searchClickEvent.setFilterParameter(null);
            });
            filterContainer.addAfterSearchClickListener(searchClickEvent -> {
                FilterContainerSearchClickArgs filterContainerSearchClickArgs = new FilterContainerSearchClickArgs(searchClickEvent);
                listViewPluginProxy.fireFilterContainerAfterSearchClick(filterContainerSearchClickArgs);
                setFilterContainerTitle(filterContainer);
                this.setSelectedMainOrgIds(context.getSelectedMainOrgIds());
                // The grid rebinds only when the filter context says the search triggers it. The
                // title and main orgs are updated either way.
                if (context.getFilterControlContext().isTriggerSearch()) {
                    BillList billList = getControl(context.getBillListId());
                    if (billList != null) {
                        //重绑列表
                        setBillListFilterParameter(billList);
                        billList.bindData(null);
                        refreshQingView();
                    }
                }
            });

            // Plugins can act before an F7 selection is made in the container.
            filterContainer.addBeforeF7SelectListener(listViewPluginProxy::fireFilterContainerBeforeF7Select);
            //切换模式
            filterContainer.addSwitchModeListener(switchModeEvent -> {
                // A mode switch always rebinds the grid, with no trigger check.
                setFilterContainerTitle(filterContainer);
                setSelectedMainOrgIds(context.getSelectedMainOrgIds());
                BillList billList = getControl(context.getBillListId());
                if (billList != null) {
                    setBillListFilterParameter(billList);
                    billList.bindData(null);
                    refreshQingView();
                }
            });
        }

        refreshCustomView();
    }

    /**
     * Forwards the container's base-data search closed event to the plugins.
     */
    private void addSetFilterContainerBaseDataSearchClosedListener(FilterContainer filterContainer) {
        filterContainer.addSetFilterContainerBaseDataSearchClosedListener(
                setFilterContainerBaseDataSearchClosedEvent -> {
                    ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
                    listViewPluginProxy.fireFilterContainerSetBaseDataSearchClosed(setFilterContainerBaseDataSearchClosedEvent);
                });
    }

    /**
     * Forwards the container's flat-layout event to the plugins.
     */
    private void addSetFilterContainerFlatListener(FilterContainer filterContainer) {
        filterContainer.addSetFilterContainerFlatListener(setFilterContainerFlatEvent -> {
            ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
            listViewPluginProxy.fireFilterContainerSetFlat(setFilterContainerFlatEvent);
        });
    }

    /**
     * The proxy is looked up once, at registration, unlike the other forwarders, which look it up
     * each time an event fires.
     */
    private void addFilterContainerCommonBaseDataColumnDependFieldSetListener(FilterContainer filterContainer) {
        ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
        filterContainer.addBaseDataColumnDependFieldSetListener(listViewPluginProxy::fireCommonBaseDataColumnDependFieldSet);
    }

    /**
     * Forwards the container's query-by-or event to the plugins.
     */
    private void addCloseQueryByOrListener(FilterContainer filterContainer) {
        filterContainer.addQueryByOrListener(closeQueryByOrEvent -> {
            ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
            listViewPluginProxy.fireCloseQueryByOr(closeQueryByOrEvent);
        });
    }

    /**
     * Forwards the container's expand event to the plugins.
     */
    private void addExpandListener(FilterContainer filterContainer) {
        filterContainer.addExpandListener(expandEvent -> {
            ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
            listViewPluginProxy.fireFilterContainerExpand(expandEvent);
        });
    }

    /**
     * The plugins' result is returned to the container as the outcome of scheme validation.
     */
    private void addSchemeValidateListener(FilterContainer filterContainer) {
        filterContainer.addSchemeValidateListener(filterSchemeDto -> {
            ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
            return listViewPluginProxy.fireFilterContainerSchemeValidate(filterSchemeDto);
        });
    }

    @Override
    protected void initFilterGridView() {
        // With a flex filter the container refreshes itself. Otherwise the context receives the
        // field compare-type map.
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            if (getListCache().hasFlexFiler()) {
                filterContainer.refresh();
            } else {
                context.setFieldCompareTypeMap(getFieldCompareTypeMap(filterContainer));
            }
        }
    }

    private Map<String, List<CompareType>> getFieldCompareTypeMap(FilterContainer filterContainer) {
        // Built on the first call and reused afterwards. A container without compare-type config
        // gives an empty map, which is still kept.
        if (fieldCompareTypeMap == null) {
            fieldCompareTypeMap = new HashMap<>();
            if (filterContainer.getCompareTypeConfig() != null) {
                CompareTypeModelCollection compareTypeModelCollection = CompareTypeQuery.getCompareTypeModelCollection();
                for (CompareTypeField compareTypeField : filterContainer.getCompareTypeConfig().getCompareTypeFields()) {
                    putCompareTypeField(compareTypeModelCollection, compareTypeField);
                }
            }
        }
        return fieldCompareTypeMap;
    }

    /**
     * Finds the compare-type model whose id matches the field entry, and if several match, the
     * last one wins. Its compare type is appended to each comma-separated field name. Example:
     * fieldNames a,b adds the same CompareType to the lists for a and b, and a name seen before
     * gets it appended to its existing list.
     */
    private void putCompareTypeField(CompareTypeModelCollection compareTypeModelCollection,
                                     CompareTypeField compareTypeField) {
        CompareType compareType = null;
        for (CompareTypeModel compareTypeModel : compareTypeModelCollection) {
            if (compareTypeModel.getId().equals(compareTypeField.getId())) {
                compareType = compareTypeModel.createCompareType();
            }
        }
        if (compareType != null) {
            // The names are not trimmed, so a b entry written after a space is keyed with that
            // space.
            String[] fieldNames = compareTypeField.getFieldNames().split(",");
            for (String fieldName : fieldNames) {
                List<CompareType> compareTypes = new ArrayList<>();
                if (fieldCompareTypeMap.containsKey(fieldName)) {
                    compareTypes = fieldCompareTypeMap.get(fieldName);
                }
                compareTypes.add(compareType);
                fieldCompareTypeMap.put(fieldName, compareTypes);
            }
        }
    }

    @Override
    public void registerListener() {
        // Base listeners go on first, then the grid double-click and hyperlink listeners, the F7
        // listeners, scroll and entry-link listeners and index mode. Container listeners come last
        // and are registered even without a grid.
        super.registerListener();

        ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
        BillList list = getControl(context.getBillListId());

        if (list != null) {
            /*
             * 列表双击事件
             */
            list.addListRowDoubleClickListener(new ListRowClickListener() {

                @Override
                public void listRowDoubleClick(ListRowClickEvent listRowClickEvent) {
                    // Plugins see the double click before the list acts on it.
                    listViewPluginProxy.fireListRowDoubleClick(listRowClickEvent);
                    // A cancelled double click does nothing; outside lookup the form config's
                    // allow-double-click decides if the bill opens.
                    if (!listRowClickEvent.isCancel() && isLookup()) {
                        returnLookupData();
                    } else if (!listRowClickEvent.isCancel() && getFormShowParameter().getFormConfig().isAllowDoubleClick() && !isLookup()) {
                        openBill();
                    }
                }

            });

            // Unless plugins cancel it, a hyperlink opens one of the following: the approver
            // flowchart for an approver column, a column-service target form for a control column
            // with known meta, a voucher trace for a voucher-number column without a target form,
            // otherwise the bill or the lookup return.
            list.addHyperClickListener(hyperLinkClickEvent -> {
                HyperLinkClickArgs billListHyperLinkClickArgs = new HyperLinkClickArgs(hyperLinkClickEvent, false);
                listViewPluginProxy.fireBillListHyperLinkClick(billListHyperLinkClickArgs);
                if (!billListHyperLinkClickArgs.isCancel()) {
                    ListColumnMeta listColumnMeta = null;
                    Map<String, String> columnServiceContext = null;
                    boolean isApproverListColumn = false;

                    // The first column whose key matches the clicked field decides. An approver
                    // match stops the loop before the control check.
                    for (IListColumn listColumn : getShowListColumns()) {
                        if (listColumn instanceof ApproverListColumn && ((ApproverListColumn) listColumn).getKey().equals(hyperLinkClickEvent.getFieldName())) {

                            isApproverListColumn = true;
                            break;
                        }
                        if (listColumn instanceof Control && ((Control) listColumn).getKey().equals(hyperLinkClickEvent.getFieldName())) {
                            listColumnMeta = ColumnMetaFactory.getListColumnMeta(listColumn.getClass().getSimpleName());
                            columnServiceContext = listColumn.getColumnServiceContext();
                            break;
                        }
                    }

                    // Only control columns with known column meta reach the column-service path.
                    if (listColumnMeta != null) {
                        ListFormShowParameterIn listFormShowParameterIn = new ListFormShowParameterIn(listColumnMeta.name(), getFocusRowPkId().toString(), getEntityTypeId());
                        listFormShowParameterIn.setFormShowParameterIn(columnServiceContext);
                        FormShowParameter targetShowParameter = ListColumnCompareServiceHelper.getFormShowParameter(listFormShowParameterIn);
                        if (targetShowParameter != null) {
                            showForm(targetShowParameter);
                        } else {
                            // With no target form, only voucher-number columns do anything more.
                            // Other metas do nothing.
                            if (listColumnMeta == ListColumnMeta.VoucherNoListColumn) {
                                VoucherNoUtil.traceVoucher(getFocusRowPkId().toString(), this, this.getEntityTypeId(),
                                        columnServiceContext.get("operationKey"),
                                        columnServiceContext.get("voucherFieldId"));
                            }
                        }
                    } else {
                        // Columns that are neither approver nor control columns with meta fall
                        // back to opening the bill or returning lookup data.
                        if (isApproverListColumn) {
                            WorkflowServiceHelper.viewFlowchart(getPageId(), getFocusRowPkId());
                        } else {
                            openBillOrReturnData();
                        }
                    }
                }
            });

            ListShowParameter parameter = (ListShowParameter) this.getFormShowParameter();
            F7SelectedList f7SelectedList = getControl(context.getF7SeletedControlId());
            // The F7 listeners are installed only for multi-select pages that have a side list.
            // Clearing the grid's selection empties the side list.
            if (f7SelectedList != null && parameter.isMultiSelect()) {
                addF7SelectedListener(list);
                // 清空当前页勾选行数据时，已选列表对应删除数据
                list.addClearSelectionListener(event -> f7SelectedList.removeAllItemsByClient());
            }

            // Scrolling re-runs the filter grid setup.
            list.addScrollListListener(scrollListEvent -> initFilterGridView());
            list.addEntryHyperLinkClickListener(entryHyperLinkClickEvent -> listViewPluginProxy.fireEntryHyperLinkClick(entryHyperLinkClickEvent));

            //设置索引模式
            IndexModeSetEvent indexModeSetEvent = new IndexModeSetEvent(this);
            // The index-mode plugin event also fires in updateView. Either one can switch index
            // mode on.
            listViewPluginProxy.fireSetIndexMode(indexModeSetEvent);
            if (list != null && indexModeSetEvent.isIndexMode()) {
                // 列表使用索引模式
                list.setIndexMode(true);
            }

        }
        registerFilterContainer(listViewPluginProxy);
    }

    @Override
    public void changeListView(String billFormId) {
        // The bill form id is added as a span tag.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListView.changeListView")) {
            span.addTag("billFormId", billFormId);
            super.changeListView(billFormId);
            FilterContainer filterContainer = getControl(FILTERCONTAINERID);
            if (filterContainer != null) {
                // After the base switch, the container's entity id is reset to an empty string and
                // the container rebinds.
                filterContainer.setEntityId("");
                filterContainer.bindData(null);
            }
        }
    }

    @Override
    public ControlFilters getControlFilters() {
        // Built once, from the container's cached fast and other values plus its and-filter. It
        // stays null while the cache is empty, so a later call tries again.
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null && controlFilters == null) {
            FilterContainerFilterValues cachedFilterValues = filterContainer.getCachedFilterValues();
            if (!cachedFilterValues.isEmpty()) {
                controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(), cachedFilterValues.getOtherFilterValues());
                controlFilters.setAndFilter(filterContainer.getAndFilter());
            }
        }
        return controlFilters;
    }

    @Override
    protected boolean checkSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        // A true skipCheckSelectRows accepts any selection and sets the clear flag.
        Object skipCheckSelectRows = formShowParameter.getCustomParam("skipCheckSelectRows");
        if (skipCheckSelectRows != null && (Boolean) skipCheckSelectRows) {
            listSelectedRowCollection.setClearFlag(true);
            return true;
        }
        // An empty selection is accepted only when the list was opened from a common or scheme
        // filter column and input is not mandatory. Otherwise a tip is shown and false is
        // returned.
        if (listSelectedRowCollection.isEmpty()) {
            Object isFromCommonFilterColumn = formShowParameter.getCustomParam("isFromCommonFilterColumn");
            Object isFromSchemeFilterColumn = formShowParameter.getCustomParam("isFromSchemeFilterColumn");
            boolean isFromCommonOrSchemeFilter = (isFromCommonFilterColumn != null && (Boolean) isFromCommonFilterColumn)
                    || (isFromSchemeFilterColumn != null && (Boolean) isFromSchemeFilterColumn);
            if (isFromCommonOrSchemeFilter) {
                if (((ListShowParameter) formShowParameter).isMustInput()) {
                    showTipNotification(ResManager.loadKDString("请选择一行数据。", "ListView_0", "bos-form-mvc"));
                    return false;
                }
            } else {
                showTipNotification(ResManager.loadKDString("请选择一行数据。", "ListView_0", "bos-form-mvc"));
                return false;
            }
        }
        return true;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The custom view refreshes after the base handling of the closed child form.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListView.closedCallBack")) {
            super.closedCallBack(closedCallBackEvent);
            refreshCustomView();
        }
    }

    @Override
    void afterSetMetadata(BillList billList) {
        // Applies the user's saved page rows. The saved filter mode is used only when the list
        // cache has none yet, so a mode already set in this page wins.
        ListUserConfig listUserConfig = ListUserConfig.retrieve(getProfileKey());
        if (listUserConfig != null) {
            billList.setPageRow(listUserConfig.getPageRows());
            Optional<Integer> filterMode = getListCache().getFilterMode();
            if (listUserConfig.getFilterMode() != null && !filterMode.isPresent()) {
                getListCache().setFilterMode(listUserConfig.getFilterMode());
            }
        }
        super.afterSetMetadata(billList);
    }

    @Override
    protected void setMetadata() {
        // The custom view is added once the base metadata has been set.
        super.setMetadata();
        addCustomView();
    }

    private CustomView queryCustomViews() {
        // Fires the plugin event on every call. The result is whatever view the plugins set on the
        // event, possibly null.
        ListViewPluginProxy formViewPluginProxy = (ListViewPluginProxy) getService(FormViewPluginProxy.class);
        AddCustomViewEvent addCustomViewEvent = new AddCustomViewEvent(this);
        formViewPluginProxy.fireAddCustomViews(addCustomViewEvent);
        return addCustomViewEvent.getCustomView();
    }

    private void addCustomView() {
        // Indexes the custom view and binds its items on every call, but sends the client
        // addCustomView only once per page, guarded by the refreshCustomView page-cache flag.
        CustomView customViewObj = queryCustomViews();
        if (customViewObj != null) {
            List<Control> controlList = new ArrayList<>();
            controlList.add(customViewObj);
            createControlIndex(controlList);
            List<Control> items = customViewObj.getItems();
            if (items != null && !items.isEmpty()) {
                items.stream().forEach(item -> {
                    item.bindData(new BindingContext(getModel()));
                });

            }

            // Once the flag is set, later calls stop here, after the index and binding steps.
            if (Boolean.TRUE.toString().equals(getPageCache().get("refreshCustomView"))) {
                return;
            }

            getClientProxy().invokeControlMethod(getGridState().getKey(),"addCustomView",
                    new Object[] {customViewObj.getSerCustomView()});
            getPageCache().put("refreshCustomView", Boolean.TRUE.toString());
        }
    }

    private void refreshCustomView() {
        // Asks the plugins for the view again and tells the client to refresh it by its key.
        // Nothing happens when no plugin supplies one.
        CustomView customView = queryCustomViews();
        if (customView != null) {
            getClientProxy().invokeControlMethod(customView.getKey(), "refresh", new Object[0]);
        }
    }

    /**
     * 设置锁定的过滤条件
     *
     * @param pinnedConditionCollection 锁定的过滤条件集合
     */
    public void setPinnedCondition(
            PinnedConditionCollection pinnedConditionCollection) {
        // Passes the pinned conditions to the container. Ignored when the page has no container.
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            filterContainer.setPinnedCondition(pinnedConditionCollection);
        }
    }

    @Override
    @SdkInternal
    boolean isNeedCheckMainOrgQFilter() {
        // The main-org filter check applies exactly when the page has a filter container.
        FilterContainer filterContainer = getControl(FILTERCONTAINERID);
        if (filterContainer != null) {
            return true;
        }
        return false;
    }
}
