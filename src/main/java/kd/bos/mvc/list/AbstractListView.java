package kd.bos.mvc.list;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.IEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.QingCachedFilterHolder;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.IFormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.CheckFilterPermissionResult;
import kd.bos.list.ControlContext;
import kd.bos.list.FilterControlContext;
import kd.bos.list.IListChild;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListCache;
import kd.bos.list.ListColumnContext;
import kd.bos.list.ListColumnGroup;
import kd.bos.list.ListEvent;
import kd.bos.list.ListGridView;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListPermissionService;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MergeListColumn;
import kd.bos.list.QingView;
import kd.bos.list.SeqColumnType;
import kd.bos.list.TemplateTextListColumn;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillListGetEntityTypeListener;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListBeforeBindDataEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.list.events.SetCellsDataListener;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.qing.util.QingFormUtil;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.service.tips.IHotTipsService;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.parameter.UserParamterServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

@SdkPublic
public abstract class AbstractListView extends FormView implements IListView, ICloseCallBack {

    /**
     * Property key looked up on the entity during F7 filtering; it also names the property of the
     * "enable = 1" filter added when disabled rows are hidden.
     */
    private static final String ENABLE = "enable";

    /**
     * Shared by every list view; it records export failures, the permission-cache resets in
     * checkPermissionCacheAndReset, import dispatches and the personal settings read by preview.
     */
    private static Log log = LogFactory.getLog(AbstractListView.class);

    /**
     * Trace span type for list work such as refresh, export and closed callbacks;
     * SPAN_TYPE_OPERATE below tags the spans opened around operation calls.
     */
    private static final String SPAN_TYPE_NAME = "list";

    private static final String SPAN_TYPE_OPERATE = "operate";

    /**
     * Upper bound on rows one export accepts: export checks the count before anything is queued,
     * so 1,000,001 rows only gives a tip and starts no job.
     */
    public static final int MAX_EXPORT_LIMIT = 1000000;

    /**
     * Grid key used when client methods are called directly on the list (addQingView,
     * getGridInfo), unlike most methods here, which go through context.getBillListId().
     */
    public static final String BILLLISTID = "billlistap";

    @Deprecated
    public static final String FILTERCONTAINERID = "filtercontainerap";
    @Deprecated
    public static final String TOOLBARID = "toolbarap";
    @Deprecated
    public static final String F7SELECTEDLISTID = "f7selectedlistap";
    /**
     * getControl returns null for this key instead of rebuilding the control index, since a list
     * page need not have a tree.
     */
    public static final String TREEVIEWID = "treeview";
    @Deprecated
    public static final String MOBILESEARCHID = "mobilesearchap";

    public static final String EXITBUTTONID = "btnexit";

    private static final String BOS_FORM_MVC = "bos-form-mvc";

    private static final String DELETE = "delete";

    /**
     * Page-cache key holding the id of the latest export, which is also the LogId given to the
     * progress form; isExporting uses it to look up the progress entry in the app cache.
     */
    public static final String CACHE_KEY_LIST_EXPORT_ID = "CacheKey_LIST_EXPORT_ID";

    /**
     * Page-cache flag set to "true" when an export is queued and removed in the finally block of
     * exportListData; when no export id is cached, any non-blank value counts as running.
     */
    public static final String CACHE_KEY_LIST_EXPORT_RUNNING = "CacheKey_LIST_EXPORT_RUNNING";

    /**
     * 列表导出结果（导出文件url或错误信息）的页面缓存键
     */
    public static final String CACHE_KEY_LIST_EXPORT_RESULT = "CacheKey_LIST_EXPORT_RESULT";

    /**
     * Rows fetched per queryData call during a full export; for 12,000 rows the batches start at
     * 0, 5,000 and 10,000, the last returning at most 2,000 rows.
     */
    private static final int EXPORT_BATCH_SIZE = 5000;

    /**
     * 导出文件的保留时间（秒）
     */
    private static final int EXPORT_FILE_TIMEOUT = 7200;

    /**
     * Operate-option variable holding the operation's selected rows as JSON; once set,
     * getOperationSelectedRows returns that row set for calls using the same option instead of
     * reading the grid again.
     */
    public static final String SELECTEDROWS = "selectedRows";

    /**
     * One fixed pool for background exports of all list views; its size comes from the system
     * property MAX_EXPORT_THREAD_POOL_SIZE, default 8, and a non-numeric value makes class
     * initialisation fail with NumberFormatException.
     */
    protected static ThreadPool threadPool = ThreadPools.newFixedThreadPool("ExportThreadPool", Integer.parseInt(System
            .getProperty("MAX_EXPORT_THREAD_POOL_SIZE", "8")));

    /**
     * Created lazily by getListCache over the page cache without a list key;
     * getListViewFilterParameter and checkPermissionCacheAndReset build their own ListCache keyed
     * by the grid key instead.
     */
    private ListCache listCache;

    /**
     * State shared with the grid once initialContext hands it over: the grid key, entry entity,
     * filter parameters, entry DTOs, main-org flags and control filters all live here.
     */
    ControlContext context = new ControlContext(new FilterControlContext());

    /**
     * Set by afterSetMetadata only when the form config enables it; it stays null otherwise, and
     * the methods that use it check for null.
     */
    QingView qingView;

    /**
     * Only read and written through the accessor pair below; nothing else in this class consults
     * it.
     */
    boolean needRefreshTree = true;

    // QING文件夹控制过滤缓存
    QingCachedFilterHolder qingCachedFilterHolder;

    /**
     * Filled by getEntityTypeId from the list model's entity type name the first time it is blank,
     * then reused.
     */
    String billListEntityId;

    /**
     * In-memory copy of the bill form id also stored in the list cache; cacheBillFormId writes
     * both so they stay the same.
     */
    String billFormId;

    // 单据列表的过滤事件
    SetFilterListener setFilterListener;

    /**
     * Each listener field stays null until its add method registers the lambda; the add methods
     * test the field first, so calling addBillListListener again registers nothing twice on this
     * view.
     */
    CreateListColumnsListener createListColumnsListener;

    CreateListDataProviderListener createListDataProviderListener;

    BeforeBindDataListener beforeBindDataListener;

    AfterBindDataListener afterBindDataListener;

    SetCellFieldValueListener setCellFieldValueListener;

    Consumer<PackageDataEvent> packageDataListener;

    BeforePackageDataListener beforePackageDataListener;

    SetCellsDataListener setCellsDataListener;

    // 字段列表
    List<Map<String, Object>> listFieldsControlColumns;

    /**
     * Registered by addBillListGetEntityTypeListener with the same null-check pattern as the other
     * listener fields.
     */
    private BillListGetEntityTypeListener billListGetEntityTypeListener;

    /**
     * Replaced from the grid on refresh, after every data bind, by initListModel and lazily by
     * getListModel; other methods read it through getListModel.
     */
    IListModel listModel;

    /**
     * Taken from the show parameter on first use by getListUserOption, or a default ListUserOption
     * when the parameter has none.
     */
    ListUserOption listUserOption;

    /**
     * Column definitions built once by setMetadata; null means not yet built, and changeListView
     * sets it back to null so the next setMetadata builds columns for the new form.
     */
    protected BeforeCreateListColumnsArgs beforeCreateListColumnsArgs;

    /**
     * Result of getListCanNotReadFields, computed on the first call and returned unchanged
     * afterwards whatever entity id later calls pass.
     */
    private Set<String> canNotReadFields;

    /**
     * Builds the ListCache on first use from the IPageCache service; later calls return the same
     * instance.
     */
    protected ListCache getListCache() {
        if (listCache == null) {
            IPageCache pageCache = getService(IPageCache.class);
            listCache = new ListCache(pageCache);
        }
        return listCache;
    }

    public QingCachedFilterHolder getQingCachedFilterHolder() {
        return qingCachedFilterHolder;
    }

    public void setQingCachedFilterHolder(QingCachedFilterHolder qingCachedFilterHolder) {
        this.qingCachedFilterHolder = qingCachedFilterHolder;
    }

    public boolean isNeedRefreshTree() {
        return needRefreshTree;
    }

    /**
     * 刷新树形结构
     *
     * @param needRefreshTree
     */
    public void setNeedRefreshTree(boolean needRefreshTree) {
        this.needRefreshTree = needRefreshTree;
    }

    protected QingView getQingView() {
        return qingView;
    }

    /**
     * Refreshes only when the form config enables the view, the field was set by afterSetMetadata
     * and the view holds at least one item; otherwise it does nothing.
     */
    protected final void refreshQingView() {
        if (this.getFormShowParameter().getFormConfig().isQingView() && qingView != null) {
            if (!qingView.getItems().isEmpty()) {
                qingView.refresh();
            }
        }
    }

    /**
     * 获取实体类型 ID
     *
     */
    public String getEntityTypeId() {
        // Falls back to the list model's entity type name; getListModel may in turn set the grid's
        // bill form id and build metadata.
        if (StringUtils.isBlank(billListEntityId)) {
            billListEntityId = getListModel().getDataEntityType().getName();
        }
        return billListEntityId;
    }

    protected String getEntryEntity() {
        // The grid's current entry entity key, which setBillListFilterParameter and the
        // before-bind listener may have set.
        BillList list = getControl(context.getBillListId());
        return list.getEntryEntity();
    }

    protected FilterParameter getBillListFilterParameter() {
        BillList list = getControl(context.getBillListId());
        return list.generalFilterParameter();
    }

    protected FilterParameter getListViewFilterParameter() {
        // Reads from a ListCache keyed by the grid id, not the unkeyed one held in listCache, so
        // it sees values stored per grid.
        return new ListCache(this.getPageCache(), context.getBillListId()).getListViewFilterParameter();
    }

    /**
     * The return value of getRealCount is not used; the count comes from the page cache under the
     * grid key plus "_dc" after that call, and a blank entry or a missing page cache gives 0.
     */
    int queryListRealCount() {
        BillList list = getControl(context.getBillListId());
        list.getRealCount();
        IPageCache pageCache = this.getPageCache();
        if (pageCache != null) {
            String dataCountKey = list.getKey() + "_dc";
            return StringUtils.isNotBlank(pageCache.get(dataCountKey)) ? Integer.parseInt(pageCache.get(dataCountKey))
                    : 0;
        }
        return 0;
    }

    /**
     * False unless the view was opened with a ListShowParameter that asks for multi-select.
     */
    protected boolean isMultiSelect() {
        boolean isMultiSelect = false;
        if (this.getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();

            isMultiSelect = listShowParameter.isMultiSelect();
        }
        return isMultiSelect;
    }

    /**
     * Page-data keeping is switched off so refresh reloads the rows, switched back on afterwards,
     * and focusIndex then puts the focus back on the selected row.
     */
    public void refreshWithSelected() {
        BillList list = getControl(context.getBillListId());
        if (list != null) {
            list.getEntryState().setKeepPageData(false);
        }
        refresh();
        if (list != null) {
            list.getEntryState().setKeepPageData(true);
        }
        focusIndex();
    }

    /**
     * Refresh after a successful entity operation is skipped when the user's list option
     * "stoprefreshlist" is "true"; a missing option counts as false, so the list refreshes.
     */
    protected void refreshAfterEntityOperate() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "AbstractListView.refreshAfterEntityOperate",
                EntityTraceHint.getHintLinkAPM())) {

            // 如果选项值为true，表示不需要自动刷新；也就是表示该选项勾选，那么就不自动刷新
            Long userId = Long.parseLong(RequestContext.get().getUserId());
            // Assumes the view was opened with a ListShowParameter; the cast fails otherwise.
            String formId = ((ListShowParameter) this.getFormShowParameter()).getBillFormId();
            String listOption = this.getFormShowParameter().getFormConfig().getListUserOption();
            Object isStopRefreshList = UserParamterServiceHelper.getListOption(userId, formId, listOption, "stoprefreshlist");
            boolean isStopRefresh = isStopRefreshList == null ? false : Boolean.parseBoolean(isStopRefreshList.toString());
            if (!isStopRefresh) {
                refreshWithSelected();
            }
        }
    }

    /*
     * 刷新后重新定位焦点行：焦点行等于数据总数时退到上一行
     */
    private void focusIndex() {
        // Example: dataCount 10 with row 10 selected sends focus 9; rows [3, 5] selected sends 3;
        // nothing selected sends -1.
        IClientViewProxy proxy = getService(IClientViewProxy.class);
        BillList billList = this.getControl(context.getBillListId());
        if (null != billList) {
            AbstractGrid.GridState state = billList.getEntryState();
            Object dataCount = state.get("dataCount");
            int iCount = 0;
            if (dataCount != null) {
                iCount = (int) dataCount;
            }
            int iFocusIndex = -1;
            // 默认获取单行选中，若多行选中只获取第一行的行号
            int[] rows = state.getSelectedRows();
            if (rows.length > 0) {
                iFocusIndex = rows[0];
            }
            if (iFocusIndex >= 0 && iFocusIndex == iCount) {
                iFocusIndex = iFocusIndex - 1;
            }
            proxy.invokeControlMethod(context.getBillListId(), "setFocus", new Object[]{iFocusIndex});
        }
    }

    /**
     * Lets plugins veto opening a bill: the form opens through the operation, fireBeforeShowBill
     * runs first, and the event's cancel flag is copied onto the operation.
     */
    protected void addBeforeShowBillListener(IFormOperate iFormOperate) {
        iFormOperate.addBeforeShowBillListener(formShowParameter -> {
            AbstractListViewPluginProxy listViewPluginProxy = getService(FormViewPluginProxy.class);
            BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, (BillShowParameter) formShowParameter);
            listViewPluginProxy.fireBeforeShowBill(e);
            iFormOperate.setCancelShowBill(e.isCancel());
        });
    }

    /**
     * Uses the layout set in the list form config for opening bills when present, otherwise the
     * entity type id.
     */
    protected String getViewBillFormId() {
        String listOpenLayoutBill = FormMetadataCache.getListFormConfig(this.getBillFormId()).getListOpenLayoutBill();
        if (StringUtils.isNotBlank(listOpenLayoutBill)) {
            return listOpenLayoutBill;
        } else {
            return this.getEntityTypeId();
        }

    }

    /**
     * 获取操作的选中数据，如果是行的按钮操作需要缓存选中数据，只缓存第一个Grid中的数据
     *
     * @param option
     * @return
     */
    private ListSelectedRowCollection getOperationSelectedRows(OperateOption option) {
        // Default when neither the cached JSON nor an operation column applies: the grid's current
        // selection.
        ListSelectedRowCollection selectedRows = getSelectedRows();
        // The sentinel "NoSelectedRowsCache" marks an option with no cached rows; any other value
        // is parsed as a ListSelectedRowCollection and wins over the grid.
        String selectedRowsCache = option.getVariableValue(SELECTEDROWS, "NoSelectedRowsCache");
        if (!"NoSelectedRowsCache".equals(selectedRowsCache)) {
            return SerializationUtils.fromJsonString(selectedRowsCache, ListSelectedRowCollection.class);
        }

        List<IListColumn> listColumns = getShowListColumns();
        for (IListColumn listColumn : listColumns) {
            if (listColumn instanceof ListOperationColumn
                && ((ListOperationColumn) listColumn).getKey().equals(getGridState().getFocusField())) {

                // A click in an operation column acts on the focused row only, even when several
                // rows are selected.
                selectedRows = new ListSelectedRowCollection();
                ListSelectedRow currRow = getCurrentSelectedRowInfo();

                // The JSON round trip yields a new row object, so clearing its entry and sub-entry
                // keys below leaves the grid's own row untouched.
                String str = SerializationUtils.toJsonString(currRow);
                ListSelectedRow selectedRow = SerializationUtils.fromJsonString(str, ListSelectedRow.class);
                selectedRow.setEntryEntityKey(null);
                // The entry primary key is reset to a value of its own type, 0L for long keys and
                // "" otherwise, so the row addresses the bill rather than one entry line.
                if (selectedRow.isEntryPkLongType()) {
                    selectedRow.setEntryPrimaryKeyValue(0L);
                } else {
                    selectedRow.setEntryPrimaryKeyValue("");
                }
                selectedRow.setSubEntryEntityKey(null);
                if (selectedRow.isSubEntryPkLongType()) {
                    selectedRow.setSubEntryPrimaryKeyValue(0L);
                } else {
                    selectedRow.setSubEntryPrimaryKeyValue("");
                }

                selectedRows.add(selectedRow);
                // Caching into the option makes later steps that reuse this option act on the same
                // single row.
                option.setVariableValue(SELECTEDROWS, SerializationUtils.toJsonString(selectedRows));

                // 调用操作/按钮操作后，清空focus
                this.getGridState().put("fieldKey", null);
                break;
            }
        }
        return selectedRows;
    }

    /**
     * Prepares an operation for list use (selected rows, delete confirmation, remote flag, bill
     * form and close callback, permission entity, route keys), runs it through the base view, and
     * refreshes the grid when an entity operation succeeds for at least one primary key.
     */
    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "AbstractListView.invokeOperation",
            EntityTraceHint.getHintLinkAPM())) {
            span.addTag("operationKey", operationKey);
            FormOperate operate = this.getOperation(operationKey);

            boolean isBatchExecCallBack = false;

            // A null option is replaced before the batch-callback flag is read, so callers may
            // pass null.
            if (option == null) {
                option = OperateOption.create();
            }

            // When "batchop_completed" is "true" the call is the callback of a finished batch run,
            // and row collection and confirmation are skipped.
            isBatchExecCallBack = Boolean
                .parseBoolean(option.getVariableValue("batchop_completed", String.valueOf(false)));

            // 操作需要选中数据时，收集选中行
            if (operate.needSelectData() && !isBatchExecCallBack) {
                // Selected rows are gathered only for operations that need selected data.
                ListSelectedRowCollection selectedRows;
                try (EntityTraceSpan selectSpan = EntityTracer.create(SPAN_TYPE_NAME, "invokeOperation_setListSelectedData")) {
                    selectedRows = getOperationSelectedRows(option);
                }

                // With listDelScope "focus" an empty selection is allowed; otherwise it shows a
                // tip and returns null without running the operation.
                if (!"focus".equals(operate.getParameter().get("listDelScope")) && selectedRows.isEmpty()) {
                    String message = ResManager.loadKDString("请选择要执行的数据。", "AbstractListView_0", BOS_FORM_MVC, new Object[0]);
                    this.showTipNotification(message);
                    return null;
                }

                // A delete with no configured confirmation gets one: the text from
                // setConfirmDeleteMsg if set, else the default with the count of primary keys,
                // e.g. "3" for three selected bills.
                boolean needDeleteConfirm = StringUtils.isEmpty(operate.getConfirmMessage()) && DELETE.equals(operate.getType());
                if (needDeleteConfirm) {
                    try (EntityTraceSpan confirmSpan = EntityTracer.create("operate", "AbstractListView.invokeOperation.GUIInteraction")) {
                        String confirmMessage = getListCache().getDeleteConfirmMsg();
                        String message = confirmMessage != null ? confirmMessage
                                : String.format(ResManager
                                        .loadKDString("删除选中的%d张单据后将无法恢复，是否确认删除？", "AbstractListView_1", BOS_FORM_MVC, new Object[0]),
                                        selectedRows.getPrimaryKeyValues().length);
                        operate.setConfirmMessage(message);
                    }
                }

                // Both the selected rows and the current focus row are handed to the operation.
                operate.setListSelectedData(selectedRows);
                operate.setListFocusRow(getCurrentSelectedRowInfo());
            }
            // 将内存态数据提交到缓存
            this.getModel().updateCache();

            // Entity operations are marked for remote invoke; form operations instead learn which
            // bill form to open and how the list is called back.
            if (operate instanceof IEntityOperate) {
                IEntityOperate entityOperate = (IEntityOperate) operate;
                entityOperate.setRemoteInvoke(true);
            } else if (operate instanceof IFormOperate) {
                IFormOperate iFormOperate = (IFormOperate) operate;
                // Query entity types open their editable entity's form; other types use
                // getViewBillFormId.
                MainEntityType queryEntityType = EntityMetadataCache.getDataEntityType(this.getEntityTypeId());
                if (queryEntityType instanceof QueryEntityType) {
                    iFormOperate.setViewBillFormId(((QueryEntityType) queryEntityType).getEditEntityName());
                } else {
                    iFormOperate.setViewBillFormId(this.getViewBillFormId());
                }
                // 设置单据返回后，单据列表进行的回调
                CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), "listoperation");
                iFormOperate.setCloseCallBack(closeCallBack);
                addBeforeShowBillListener(iFormOperate);
            }

            // option is non-null here, so getOrSetOptionVariableValue below writes into this same
            // object.
            OperateOption listViewOperateOption = option;

            // For query entity types permission is checked against the query entity, and that id
            // also travels in the option as "permissionentityid".
            MainEntityType queryEntityType = EntityMetadataCache.getDataEntityType(this.getEntityTypeId());
            if (queryEntityType instanceof QueryEntityType) {
                operate.setPermissionEntityId(this.getEntityTypeId());
                listViewOperateOption = getOrSetOptionVariableValue(listViewOperateOption, "permissionentityid",
                        this.getEntityTypeId());
            }
            // Mobile list views pass "isStrict" as "false" in the option.
            if (this instanceof IMobileListView) {
                listViewOperateOption = getOrSetOptionVariableValue(listViewOperateOption, "isStrict", "false");
            }
            // The return value is not needed because the option is non-null and updated in place;
            // route and archive keys are only passed when a route key is cached.
            if (StringUtils.isNotEmpty(getListCache().getRouteKey())) {
                getOrSetOptionVariableValue(listViewOperateOption, "routeKey", getListCache().getRouteKey());
                getOrSetOptionVariableValue(listViewOperateOption, "ArchiveKey", getListCache().getArchiveKey());
            }

            // The base view runs the operation with the prepared option.
            OperationResult operationResult = super.invokeOperation(operationKey, listViewOperateOption);

            // Refresh only when the operation did not cancel refresh and the result lists at least
            // one successful primary key; a null result never refreshes.
            if (operate instanceof IEntityOperate) {
                if (!((IEntityOperate) operate).isCancelRefresh()) {
                    // 实体操作成功后刷新列表
                    if (operationResult != null && !operationResult.getSuccessPkIds().isEmpty()) {
                        refreshAfterEntityOperate();
                    }

                }
            }
            return operationResult;
        }
    }

    /**
     * Sets one variable on the option, creating a new option when null, and returns the option
     * that holds the value.
     */
    private OperateOption getOrSetOptionVariableValue(OperateOption option, String operateOptionConst, String value) {
        if (option == null) {
            OperateOption listViewOperateOption = OperateOption.create();
            listViewOperateOption.setVariableValue(operateOptionConst, value);
            option = listViewOperateOption;
        } else {
            option.setVariableValue(operateOptionConst, value);
        }
        return option;
    }

    /**
     * Caches the last operation and rebuilds it only when the key differs, ignoring case; query
     * entities load the operation of their editable entity, and the entity id is overwritten
     * because the form id may differ from the entity id.
     */
    @Override
    protected FormOperate getOperation(String operationKey) {
        if (formOperate == null || !formOperate.getOperateKey().equalsIgnoreCase(operationKey)) {
            String entityTypeId = getEntityTypeId();
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityTypeId);
            if (mainEntityType instanceof QueryEntityType) {
                entityTypeId = ((QueryEntityType) mainEntityType).getEditEntityName();
            }
            // The loaded operation replaces the cached field, so a call with another key drops the
            // previous operation's state.
            formOperate = FormMetadataCache.getFormOperation(entityTypeId, operationKey);
            // 单据ID跟实体ID可能不一致，需要特殊设置服务拦截缓存的单据ID
            formOperate.setEntityId(entityTypeId);

            if (formOperate instanceof IFormOperate) {
                ((IFormOperate) formOperate).setViewBillFormId(this.getViewBillFormId());
            }

            // The operation is bound to this view on every rebuild.
            formOperate.setView(this);
        }

        return formOperate;
    }

    /**
     * Supplies the list-specific controller for this view.
     */
    @Override
    protected FormController createFormController() {
        return new ListController(this);
    }

    /**
     * Returns null here, so tree-related branches in setBillListFilterParameter and closedCallBack
     * are skipped unless a subclass returns a tree view.
     */
    public ITreeListView getTreeListView() {
        return null;
    }

    /**
     * Empty hook in this class.
     */
    public void focusRootNode() {
    }

    /**
     * initialContext reads the show parameter and controls, so the base initialization runs before
     * it.
     */
    @Override
    public void initialize(FormShowParameter formShowParameter) {
        super.initialize(formShowParameter);
        initialContext();
    }

    /**
     * The selected main org ids are pushed to the grid and the list model re-read before the grid
     * reloads, so the reload uses the current orgs.
     */
    public void refresh() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "AbstractListView.refresh")) {
            BillList billList = getControl(context.getBillListId());
            if (billList != null) {
                billList.setSelectedMainOrgIds(getSelectedMainOrgIds());
                listModel = billList.getListModel();
                billList.refresh();
            }
        }
    }

    /**
     * Selected main org ids come from the list cache; setMainOrgQFilter may replace them.
     */
    public List<Long> getSelectedMainOrgIds() {
        return getListCache().getSelectedMainOrgIds();
    }

    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        getListCache().setSelectedMainOrgIds(selectedMainOrgIds);
    }

    /**
     * 获取当前列表所有行的SelectedRowCollection
     *
     * @return
     */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        // Delegates to the grid for all rows of the current list.
        BillList list = getControl(context.getBillListId());
        return list.getCurrentListAllRowCollection();
    }

    /**
     * 获取当前列表视图对应的单据FormNumber
     *
     * @return
     */
    @Override
    public String getBillFormId() {
        // Resolution order: this field, the list cache, the show parameter's bill form id, then
        // the grid's entity id; whatever is found is written to both field and cache.
        if (billFormId == null) {
            billFormId = getListCache().getBillFormId();
            if (StringUtils.isBlank(billFormId)) {
                ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
                if (StringUtils.isBlank(listShowParameter.getBillFormId())) {
                    BillList billList = this.getControl(context.getBillListId());
                    cacheBillFormId(billList.getEntityId());
                } else {
                    cacheBillFormId(listShowParameter.getBillFormId());
                }
            }
        }
        return billFormId;
    }

    /**
     * 缓存billFormId
     */
    private void cacheBillFormId(String billFormId) {
        // Keeps the field and the list cache in step; the other setters go through here.
        this.billFormId = billFormId;
        getListCache().setBillFormId(billFormId);
    }

    /**
     * 设置单据FormId
     *
     * @param billFormId
     */
    public void setBillFormId(String billFormId) {
        // Equal ids, ignoring case, change nothing; a null argument throws NullPointerException
        // before any lookup.
        if (billFormId.equalsIgnoreCase(getBillFormId())) {
            return;
        }
        BillList billList = this.getControl(context.getBillListId());
        billList.setBillFormId(billFormId);
        cacheBillFormId(billFormId);
    }

    /**
     * 更新当前列表显示视图
     *
     * @param billFormId
     */
    public void changeListView(String billFormId) {
        // Switches forms only when the current id is non-blank and differs case-sensitively;
        // clearing the grid items, the column args and the entry entity forces
        // initBillListByMetadata to rebuild columns for the new form.
        if (StringUtils.isNotBlank(getBillFormId()) && !billFormId.equals(getBillFormId())) {
            setBillFormId(billFormId);
            BillList billList = this.getControl(context.getBillListId());
            billList.getItems().clear();

            // Must be cleared before initBillListByMetadata, since setMetadata returns early while
            // these args are set.
            this.beforeCreateListColumnsArgs = null;
            context.setEntryEntity(null);
            initBillListByMetadata();
            billList.setEntryEntity(ViewCommonUtil.getFirstEntryEntity(billList.getEntityType(), context.getEntryEntityDtos()));
        }
    }

    /**
     * Pre-selects the rows passed in the show parameter, converting primary keys to Long when the
     * key column is BIGINT, e.g. "1001" becomes 1001L; blank values are set back unchanged.
     */
    protected void setSelectedRows(BillList billList) {
        ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
        // 主键为长整型时，将选中行的主键值转换为Long
        if (listShowParameter.getListSelectedRowCollection() != null) {
            ISimpleProperty pkField = billList.getEntityType().getPrimaryKey();
            Object newValue;

            for (ListSelectedRow listSelectedRow : listShowParameter.getListSelectedRowCollection()) {
                newValue = listSelectedRow.getPrimaryKeyValue();
                // The grid matches rows by key value, so string keys from the parameter are turned
                // into longs for BIGINT keys.
                if (pkField.getDbType() == Types.BIGINT && StringUtils.isNotBlank(newValue)) {
                    newValue = Long.parseLong(newValue.toString());
                }
                listSelectedRow.setPrimaryKeyValue(newValue);
            }

            // The collection is passed only when the parameter carries one; otherwise the grid's
            // selection is left as is.
            billList.putSelectedRows(listShowParameter.getListSelectedRowCollection());
            billList.setSelectedRowCondition(listShowParameter.getSelectedRowCondition());
        }
    }

    /**
     * Always returns an empty FilterParameter.
     */
    @Deprecated
    protected FilterParameter getQueryFilterParameter() {
        return new FilterParameter();
    }

    // 客户端事件
    private void addSetFilterListener() {
        // Registered on the grid resolved from context, not on the argument the other add methods
        // receive; plugins see each set-filter event through fireSetFilter.
        if (setFilterListener == null) {
            BillList billList = getControl(context.getBillListId());

            setFilterListener = setFilterEvent -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                        ((AbstractListViewPluginProxy) getService(FormViewPluginProxy.class));
                abstractListViewPluginProxy.fireSetFilter(setFilterEvent);
            };

            billList.addSetFilterListener(setFilterListener);
        }
    }

    // 服务端事件
    private void addCreateListColumnsListener(BillList list) {
        // Registered once; plugins receive each column-creation event through
        // fireBeforeCreateListColumns.
        if (createListColumnsListener == null) {
            createListColumnsListener = beforeCreateListColumnsArg -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                        ((AbstractListViewPluginProxy) getService(FormViewPluginProxy.class));
                abstractListViewPluginProxy.fireBeforeCreateListColumns(beforeCreateListColumnsArg);
            };

            list.addCreateListColumnsListener(createListColumnsListener);
        }
    }

    // 服务端事件
    private void addCreateListDataProviderListener(BillList list) {
        // Registered once; plugins receive each data-provider creation event through
        // fireBeforeCreateListDataProvider.
        if (createListDataProviderListener == null) {
            createListDataProviderListener = beforeCreateListDataProviderArgs -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                        ((AbstractListViewPluginProxy) getService(FormViewPluginProxy.class));
                abstractListViewPluginProxy.fireBeforeCreateListDataProvider(beforeCreateListDataProviderArgs);
            };

            list.addCreateListDataProviderListener(createListDataProviderListener);
        }
    }

    // 获取列表所有可显示字段：常规过滤中选择的字段 + 高级过滤中选择的字段
    List<String> getSelectFields() {
        // Keeps first-seen order without duplicates: fast filter fields [a, b] and client fields
        // [b, c] give [a, b, c]; null parameters or null field lists are skipped.
        FilterParameter fastQueryFilterParameter = context.getFastQueryFilterParameter();
        FilterParameter clientQueryFilterParameter = context.getClientQueryFilterParameter();
        List<String> selectFields = new ArrayList<>();
        if (fastQueryFilterParameter != null && fastQueryFilterParameter.getSelectFields() != null) {
            for (String selectField : fastQueryFilterParameter.getSelectFields()) {
                if (!selectFields.contains(selectField)) {
                    selectFields.add(selectField);
                }
            }
        }
        if (clientQueryFilterParameter != null && clientQueryFilterParameter.getSelectFields() != null) {
            for (String selectField : clientQueryFilterParameter.getSelectFields()) {
                if (!selectFields.contains(selectField)) {
                    selectFields.add(selectField);
                }
            }
        }
        return selectFields;
    }

    // 判断过滤条件中所选字段是否有权限
    private CheckFilterPermissionResult checkFilterPermission(BillList list) {
        // A main org id is passed only when exactly one org is selected; with none or several, the
        // check runs with null.
        List<Long> selectedMainOrgIds = this.getSelectedMainOrgIds();
        return ListPermissionService.checkFilterPermission(list.getClientQueryFilterParameter().getSelectFields(),
                ShowFormHelper.getBizAppId(this.getFormShowParameter()),
                this.getListModel().getDataEntityType(),
                selectedMainOrgIds.size() == 1 ? selectedMainOrgIds.get(0) : null);
    }

    /**
     * The listener decides the grid's entry entity, checks field permission of the filter, builds
     * the final QFilters and then lets plugins act on the event.
     */
    private void addBeforeBindDataListener(BillList list) {
        if (beforeBindDataListener == null) {
            beforeBindDataListener = beforeBindDataEvent -> {

                // 分录信息为空时按元数据初始化列表
                if (context.getEntryEntityDtos().isEmpty()) {
                    // With no entry DTOs yet, building the columns from metadata also fills
                    // context.getEntryEntityDtos().
                    this.initBillListByMetadata();
                } else {
                    List<EntryEntityDto> entryEntityDtos = context.getEntryEntityDtos();
                    String firstEntryEntity = ViewCommonUtil.getFirstEntryEntity(list.getEntityType(), entryEntityDtos);
                    // The first entry entity is chosen only when the grid has none and either
                    // there are at most two DTOs or the context's entry entity is not one of them;
                    // e.g. three DTOs with the context's entry found among them leaves the grid
                    // unset.
                    if (StringUtils.isBlank(list.getEntryEntity())
                            && (entryEntityDtos.size() <= 2
                            || (context.getEntryEntity() != null
                            && !entryEntityDtos.contains(new EntryEntityDto(context.getEntryEntity()))))) {
                        list.setEntryEntity(firstEntryEntity);
                    }
                }
                // 更新字段权限
                list.setListFieldsControlColumns(this.getListFieldsControlColumns());

                // The permission check runs unless the event's list event is getGridDataByFilter;
                // a null list event also leads to the check.
                if ((beforeBindDataEvent instanceof ListBeforeBindDataEvent
                        && ((ListBeforeBindDataEvent) beforeBindDataEvent).getListEvent() == null)
                        || ((ListBeforeBindDataEvent) beforeBindDataEvent).getListEvent() != ListEvent.getGridDataByFilter) {

                    // The filter's fields are checked, and header fields the user may not read are
                    // taken from the list cache.
                    CheckFilterPermissionResult checkFilterPermissionResult = checkFilterPermission(list);
                    // 表头中无权查看的查询字段
                    Set<String> cannotReadSelectFields = listCache.getHeaderCannotReadSelectFields();
                    // 如果查询条件中有不能看的字段，则先将查询条件中的字段转换成中文并且缓存起来，
                    Map<String, LocaleString> nameMap = new HashMap<>(16);
                    // Captions come from the column args, so they are built here if no column
                    // creation has run yet.
                    if (this.beforeCreateListColumnsArgs == null) {
                        // 如果还没加载列, 这里做一下处理, 这里记录了查询条件的中文
                        this.initBillListByMetadata();
                    }
                    // Maps each column's field key to its caption so unreadable fields can be
                    // named by caption in the message.
                    for (IListColumn listColumn : this.beforeCreateListColumnsArgs.getListColumns()) {
                        if (StringUtils.isNotBlank(listColumn.getListFieldKey())) {
                            nameMap.put(listColumn.getListFieldKey(), listColumn.getCaption());
                        }
                    }
                    Set<String> finalNames = new HashSet<>(16);

                    // 再根据前台传过来的查询字段transform成转换成中文
                    for (String filterName : checkFilterPermissionResult.getHasNotFieldPermissionFields()) {
                        // A field with no column caption falls back to the context's caption map;
                        // a field with neither is left out of the message.
                        LocaleString name = nameMap.get(filterName);
                        if (name != null && StringUtils.isNotBlank(name.toString())) {
                            finalNames.add(name.toString());
                        } else {
                            String caption = context.getSelectFieldsCaptionMap().get(filterName);
                            if (StringUtils.isNotBlank(caption)) {
                                finalNames.add(caption);
                            }
                        }
                    }
                    // The caption set is cached for the filter controls before the decision below.
                    listCache.setFilterControlCannotReadSelectFields(finalNames);

                    // 如果查询条件中的部分字段没权限查看，交互处理：取消数据绑定，给出提示信息并告诉你要更换筛选字段；
                    if (!checkFilterPermissionResult.isHasFieldPermission()) {
                        // When the filter uses unreadable fields, the message lists them together
                        // with the unreadable header fields; when only header fields are
                        // unreadable, only those are listed; both cancel the bind.
                        finalNames.addAll(cannotReadSelectFields);
                        cancelBindingAndShowError(list, (ListBeforeBindDataEvent) beforeBindDataEvent, finalNames);
                        return;
                    } else if (!cannotReadSelectFields.isEmpty()) {
                        cancelBindingAndShowError(list, (ListBeforeBindDataEvent) beforeBindDataEvent,
                                cannotReadSelectFields);
                        return;
                    }
                }

                // 设置过滤条件
                ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
                // This list comes from the show parameter, and the default filters are added to it
                // directly.
                List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
                // Approved and used defaults apply only to normal list pages, not lookups.
                if (!listShowParameter.isLookUp()) {
                    qFilters.addAll(getDefaultDataFilters(list));
                }

                if (listShowParameter.isF7ClickByFilter()) {

                    // The enable property is handled here only when it is a BillStatusProp with a
                    // non-blank alias.
                    IDataEntityProperty enableProp = list.getEntityType().findProperty(ENABLE);
                    // Existing "enable" filters are dropped and the view decides: if the model has
                    // isshowdisabled and it is unchecked, only enable = "1" rows are shown; the
                    // new list no longer refers to the show parameter's list.
                    if (enableProp instanceof BillStatusProp && StringUtils.isNotBlank(enableProp.getAlias())) {
                        // 去掉已有的启用状态过滤条件，自行处理
                        qFilters = qFilters.stream().filter(f -> !"enable".equals(f.getProperty()))
                                .collect(Collectors.toList());
                        if (this.getModel().getDataEntityType().getProperty("isshowdisabled") != null
                                && !((boolean) this.getModel().getValue("isshowdisabled"))) {
                            // 未勾选显示禁用数据时只显示启用数据
                            qFilters.add(new QFilter(ENABLE, "=", "1"));
                        }
                    }
                }
                // For lookups that show frequent data, a page-cache flag "isQueryUserFavorite" of
                // "true" limits rows to the ids cached under "dataIds".
                if (listShowParameter.isShowFrequent() && listShowParameter.isLookUp()) {
                    String isQueryUserFavorite = getPageCache().get("isQueryUserFavorite");
                    if (isQueryUserFavorite != null && "true".equals(isQueryUserFavorite)) {
                        List<String> dataIds = SerializationUtils.fromJsonStringToList(getPageCache().get("dataIds"), String.class);
                        int dbType = list.getEntityType().getPrimaryKey().getDbType();
                        // Cached ids are strings, so each is converted to the primary key's db
                        // type before the "in" filter is built.
                        List<Object> ids = dataIds.stream().map(obj -> DbTypeConverter.safeConvert(dbType, obj)).collect(Collectors.toList());
                        qFilters.add(new QFilter("id", "in", ids));
                    }
                }
                // The final filter keeps the order-by of the show parameter's filter.
                list.setFilterParameter(new FilterParameter(qFilters, listShowParameter.getListFilterParameter().getOrderBy()));

                // 绑定数据之前
                FormViewPluginProxy formViewPluginProxy = getService(FormViewPluginProxy.class);
                // Plugins get the event after the filter parameter is set.
                formViewPluginProxy.fireBeforeBindData(beforeBindDataEvent);
            };

            list.addBeforeBindDataListener(beforeBindDataListener);
        }
    }

    /**
     * Cancels the bind, names the fields joined with "、", and sets a 1 != 1 filter so a query that
     * still runs on this grid returns no rows.
     */
    private void cancelBindingAndShowError(BillList list, ListBeforeBindDataEvent beforeBindDataEvent, Set<String> cannotReadSelectFields) {
        beforeBindDataEvent.setCancel(true);
        showErrorNotification(String.format(ResManager.loadKDString("无“%s”字段的查看权限，请更换查询条件进行过滤。", "AbstractListView_20", BOS_FORM_MVC, new Object[0]),
                String.join("、", cannotReadSelectFields)));
        // 设置过滤条件为1!=1
        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(new QFilter("1", "!=", "1"));
        list.setFilterParameter(new FilterParameter(qFilters, ""));
    }

    private void addAfterBindDataListener(BillList list) {
        if (afterBindDataListener == null) {
            // The model is re-read from the grid after each bind, and hot tips are sent before
            // plugins see the event.
            afterBindDataListener = afterBindDataEvent -> {
                this.listModel = list.getListModel();

                //从服务中获取到数据，发送提示内容到前台
                sendHotTips();

                AbstractListViewPluginProxy formViewPluginProxy = getService(FormViewPluginProxy.class);
                formViewPluginProxy.fireAfterBindData(afterBindDataEvent);
            };

            list.addAfterBindDataListener(afterBindDataListener);
        }
    }

    /**
     * Registered once; plugins get each cell-value event through fireCellFieldValue.
     */
    private void addSetCellFieldValueListener(BillList list) {
        if (setCellFieldValueListener == null) {
            setCellFieldValueListener = (setCellFieldValueArgs) -> {
                AbstractListViewPluginProxy formViewPluginProxy = getService(FormViewPluginProxy.class);
                formViewPluginProxy.fireCellFieldValue(setCellFieldValueArgs);
            };

            list.addSetCellFieldValueListener(setCellFieldValueListener);
        }
    }

    /**
     * Registered once; the row-detail listener in registerListener calls this again, which does
     * nothing once the field is set.
     */
    private void addPackageDataListener(BillList list) {
        if (packageDataListener == null) {
            packageDataListener = packageDataEvent -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                        getService(FormViewPluginProxy.class);
                abstractListViewPluginProxy.firePackageData(packageDataEvent);
            };

            list.addPackageDataListener(packageDataListener);
        }
    }

    /**
     * Registered once; plugins get each before-package event through fireBeforePackageData.
     */
    private void addBeforePackageDataListener(BillList list) {
        if (beforePackageDataListener == null) {
            beforePackageDataListener = repackagePageDataEvent -> {
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                        getService(FormViewPluginProxy.class);
                abstractListViewPluginProxy.fireBeforePackageData(repackagePageDataEvent);
            };

            list.addBeforePackageDataListener(beforePackageDataListener);
        }
    }

    /**
     * Registered once; registerListener adds a separate set-cells listener that builds column
     * metadata.
     */
    private void addSetCellsDataListener(BillList list) {
        if (setCellsDataListener == null) {
            setCellsDataListener = setCellsDataEvent -> {
                AbstractListViewPluginProxy formViewPluginProxy = (AbstractListViewPluginProxy) getService(FormViewPluginProxy.class);
                formViewPluginProxy.fireSetCellsData(setCellsDataEvent);
            };
            list.addSetCellsDataListener(setCellsDataListener);
        }
    }

    /**
     * Registers every grid listener in this order; each add method does nothing on a second call,
     * so calling this twice is harmless.
     */
    protected void addBillListListener(BillList billList) {
        addBillListGetEntityTypeListener(billList);
        // 客户端设置过滤事件
        addSetFilterListener();
        // 服务端创建列
        addCreateListColumnsListener(billList);
        // 服务端创建DataProvider事件
        addCreateListDataProviderListener(billList);
        // 服务端加载数据之前事件
        addBeforeBindDataListener(billList);
        // 服务端加载数据之后事件
        addAfterBindDataListener(billList);
        // 服务端设置值事件
        addSetCellFieldValueListener(billList);
        // 服务端打包数据之前事件
        addBeforePackageDataListener(billList);
        // 服务端打包数据事件
        addPackageDataListener(billList);
        // 服务端设置单元格数据事件
        addSetCellsDataListener(billList);
    }

    /**
     * 获取列表字段控制规则
     *
     * @return
     */
    protected List<Map<String, Object>> getListFieldsControlColumns() {
        // Loaded once per view from the user's saved setting and then cached; later setting
        // changes are not read again by this view.
        if (listFieldsControlColumns != null) {
            return listFieldsControlColumns;
        }

        BillList list = getControl(context.getBillListId());
        // Uses the grid's bill form id, which setBillFormId and initialContext keep equal to this
        // view's.
        String billFormId = list != null ? list.getBillFormId() : getBillFormId();
        // The setting key is the bill form id, plus "." and the scheme id when a scheme is cached:
        // form "bill1" with scheme "s1" gives "bill1.s1".
        String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), StringUtils
                .isBlank(getListCache().getSchemeId()) ? billFormId
                : billFormId + "." + getListCache().getSchemeId());

        // A blank setting yields an empty list, so callers never get null.
        if (StringUtils.isNotBlank(setting)) {
            listFieldsControlColumns = SerializationUtils.fromJsonStringToList(setting, Map.class);
        } else {
            listFieldsControlColumns = new ArrayList<>();
        }
        return listFieldsControlColumns;
    }

    /**
     * Empty hook in this class; updateView calls it first.
     */
    protected void initLinkQueryPkIdCollection() {

    }

    /**
     * Empty hook in this class; updateView calls it before the grid is prepared.
     */
    protected void restoreQingFilterValues() {
    }

    /**
     * Before the base render, the grid receives the preset selection, the special data-permission
     * filter, the data-permission filters and the field control rules; field-control columns are
     * applied after the base update.
     */
    @Override
    @KSMethod
    public void updateView() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "AbstractListView.updateView")) {
            // 获取传递过来的关联查询的主键值
            initLinkQueryPkIdCollection();

            // 轻功能控件还原过滤条件的值
            restoreQingFilterValues();

            // All grid preparation is skipped when no grid is found, but the base update still
            // runs.
            BillList billList = getControl(context.getBillListId());
            if (billList != null) {
                setSelectedRows(billList);
                ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();

                billList.setSpecialDataPermQFilter(getSpecialDataPermQFilter());
                billList.setDataPermQFilters(getDataPermQFilters());
                billList.setFieldControlRules(getFieldControlRules());

                // 当前的页签信息
                context.setEntryEntity(listShowParameter.getListFilterParameter().getSelectEntity());
            }

            // The base update runs between the two grid steps, so field-control columns are
            // applied after it.
            super.updateView();

            if (billList != null) {
                billList.setListFieldsControlColumns(this.getListFieldsControlColumns());
            }
        }
    }

    private void addBillListGetEntityTypeListener(BillList billList) {
        if (billListGetEntityTypeListener == null) {
            billListGetEntityTypeListener = getEntityTypeEventArgs -> {
                // 服务端获取实体类型事件
                AbstractListViewPluginProxy abstractListViewPluginProxy =
                        getService(FormViewPluginProxy.class);
                abstractListViewPluginProxy.fireBillListGetEntityTypeListener(getEntityTypeEventArgs);
            };

            billList.addBillListGetEntityTypeListener(billListGetEntityTypeListener);
        }
    }

    /**
     * Row index of the grid's focus, read from its entry state.
     */
    public int getFocusRow() {
        BillList billList = this.getControl(context.getBillListId());
        return billList.getEntryState().getFocusRow();
    }

    /**
     * 获取当前聚焦行的信息
     *
     * @return
     */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        // Row info for the focused grid row; invokeOperation also passes it to operations as the
        // focus row.
        BillList billList = this.getControl(context.getBillListId());
        return billList.getCurrentSelectedRowInfo();
    }

    public Object getFocusRowPkId() {
        BillList billList = this.getControl(context.getBillListId());
        return billList.getFocusRowPkId();
    }

    public void clearSelection() {
        BillList list = getControl(context.getBillListId());
        list.clearSelection();
    }

    /**
     * Reads one batch of rows starting at start; export calls it in steps of EXPORT_BATCH_SIZE.
     */
    protected QueryResult queryData(int start, int limit) {
        BillList list = getControl(context.getBillListId());
        return list.queryBatchData(false, start, limit);
    }

    /**
     * Queries only the given rows; export uses it when the user exports the selection.
     */
    protected QueryResult queryDataBySelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        BillList list = getControl(context.getBillListId());
        return list.queryDataBySelectedRows(listSelectedRowCollection);

    }

    /**
     * Delegates the count query to the grid.
     */
    protected int queryBillDataCount() {
        BillList list = getControl(context.getBillListId());
        return list.queryBillDataCount();
    }

    /**
     * Delegates summary queries for the given fields to the grid.
     */
    protected List<SummaryResult> querySummaryResults(String... summaryFields) {
        BillList list = getControl(context.getBillListId());
        return list.querySummaryResults(summaryFields);

    }

    /**
     * 获取当前单据列表对应的数据模型ListModel
     *
     * @return
     */
    @Override
    @KSMethod
    public IListModel getListModel() {
        // On first use the grid gets this view's bill form id and metadata is built before the
        // model is taken, so the model sees the columns.
        if (listModel == null) {
            BillList billList = this.getControl(context.getBillListId());
            if (null != billList) {
                billList.setBillFormId(this.getBillFormId());
                this.setMetadata();
                listModel = billList.getListModel();
            }
        }
        return listModel;
    }

    /**
     * The grid's current selection; the grid key comes from context.
     */
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        BillList billList = this.getControl(context.getBillListId());
        return billList.getSelectedRows();
    }

    /**
     * Reads the merge-row option for the show parameter's custom parameters.
     */
    protected boolean isMergeRow() {
        return this.getListUserOption().isMergeRow(formShowParameter.getCustomParams());
    }

    /**
     * 返回查找数据
     */
    public void returnLookupData() {
        // Returns the selection to the parent form and closes this view.
        ListSelectedRowCollection listSelectedRowCollection = getSelectedRows();
        // A subclass can refuse through checkSelectedRows; the view then stays open and nothing is
        // returned.
        if (!checkSelectedRows(listSelectedRowCollection)) {
            return;
        }
        // With merged rows the bill-level collection is returned, carrying over the original clear
        // flag.
        if (isMergeRow()) {
            ListSelectedRowCollection mergeCollection = listSelectedRowCollection.getBillListSelectedRowCollection();
            mergeCollection.setClearFlag(listSelectedRowCollection.isClearFlag());
            this.returnDataToParent(mergeCollection);
        } else {
            this.returnDataToParent(listSelectedRowCollection);
        }
        this.close();
    }

    // 子类可重写，在返回数据前对选中行进一步校验
    protected boolean checkSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        // Accepts every selection in this class.
        return true;
    }

    /**
     * Collects the key of each non-null list field; export keeps only columns whose key is in this
     * set.
     */
    private Set<String> prepareListFieldKeys(List<ListField> listFields) {
        Set<String> keys = new HashSet<>();
        for (ListField f : listFields) {
            if (f != null) {
                keys.add(f.getListFieldKey());
            }
        }
        return keys;
    }

    /**
     * Captures the full stack trace text of any throwable for the export error result.
     */
    public String formatException(Throwable throwable) {
        String stacktrace = "";
        try (StringWriter stringWriter = new StringWriter()) {
            try (PrintWriter writer = new PrintWriter(stringWriter)) {
                throwable.printStackTrace(writer);
                stacktrace = stringWriter.getBuffer().toString();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return stacktrace;
    }

    /**
     * Opens the modal progress form and returns the generated log id, which export also uses as
     * the export id; the form gets the list name, that id and this page id.
     */
    private Object showExportProgress(String listname) {
        Object logId = DB.genLongId("t_log_exportlog");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("bos_exporting");
        showParameter.setCustomParam("ListName", listname);
        showParameter.setCustomParam("LogId", logId);
        showParameter.setCustomParam("ListPageId", this.getPageId());
        showForm(showParameter);
        return logId;
    }

    /**
     * With an export id cached, the export counts as running only while its app-cache entry is
     * non-empty, and exportListData writes an empty map when it ends; without an id, the running
     * flag decides.
     */
    private boolean isExporting(BillList billList) {
        String appId = EntityMetadataCache.getDataEntityType(billList.getEntityType().getName()).getAppId();
        // exportId存在且不为空作为判断导出请求是否已发送的依据
        String exportId = this.getPageCache().get(CACHE_KEY_LIST_EXPORT_ID);
        String isRunning = this.getPageCache().get(CACHE_KEY_LIST_EXPORT_RUNNING);

        if (StringUtils.isNotBlank(exportId)) {
            // 缓存中不存在或为null即为导出已结束
            Map<String, Object> cachedata = AppCache.get(appId).get(exportId, Map.class);
            // A missing entry counts as ended even if the running flag is still set.
            return cachedata != null && !cachedata.isEmpty();
        }
        if (StringUtils.isNotBlank(isRunning)) {
            return true;
        }

        return false;
    }

    /**
     * Keeps template text columns, drops operation columns, and keeps other columns only when
     * their parent is a list child, merge column or column group of this grid view, comparing view
     * keys ignoring case.
     */
    private List<IListColumn> prepareListColumns(BillList billList) {
        List<IListColumn> columns = getShowListColumns();

        String listGridViewKey = billList.getListGridViewKey();

        columns.removeIf(col -> {
            // 模板文本不过滤
            if (col instanceof TemplateTextListColumn) {
                return false;
            }

            // 过滤操作列
            if (col instanceof ListOperationColumn) {
                return true;
            }

            // 过滤其它视图中的字段
            Container parent = col.getParent();
            // 移除非本视图或不在本视图的数据字段
            if (parent instanceof IListChild) {
                return !listGridViewKey
                        .equalsIgnoreCase(col.getParentViewKey());
                // 移除非本视图或不在本视图的分组字段
            } else if (parent instanceof MergeListColumn) {
                return !listGridViewKey.equalsIgnoreCase(((MergeListColumn) parent)
                        .getParentViewKey());
            } else if (parent instanceof ListColumnGroup) {
                // 移除非本视图或不在本视图的列组
                return !listGridViewKey.equalsIgnoreCase(((ListColumnGroup) parent)
                        .getParentViewKey());
            }
            // Columns whose parent is of any other type are dropped.
            return true;
        });
        return columns;
    }

    /**
     * Entity sequence columns are never exported; entry sequence columns only when the user option
     * shows entry sequence; all other columns pass.
     */
    private boolean isValidListColumn(BillList billList, IListColumn col) {
        boolean isEntrySeq = billList.getListUserOption().isShowEntrySeq();

        if (col.getSeqColType() == SeqColumnType.EntitySeq) {
            return false;
        }
        if (isEntrySeq) {
            return true;
        }
        return col.getSeqColType() != SeqColumnType.EntryEntitySeq;
    }

    /**
     * Keeps the controls that are list columns, in their original order.
     */
    private List<IListColumn> filterColumns(List<Control> items) {
        List<IListColumn> columns = new ArrayList<>();
        for (Control ctl : items) {
            if (ctl instanceof IListColumn) {
                columns.add((IListColumn) ctl);
            }
        }
        return columns;
    }

    /**
     * Exports all rows matching the current filter.
     */
    public void export(long templateId) {
        export(templateId, false);
    }

    /**
     * 导出列表数据到Excel
     *
     * Refused while an export of this page is running, when there is nothing to export or more
     * than MAX_EXPORT_LIMIT rows. Otherwise the progress form opens (its LogId is the export id)
     * and the rows are queried and written in the background: the progress is kept in the app
     * cache under the export id (emptied when the export ends), and the outcome (url of the
     * .xlsx file, or the error) in the page cache under CACHE_KEY_LIST_EXPORT_RESULT.
     *
     * @param templateId         导出模板id，随导出结果记录；导出列为列表当前视图显示的列
     * @param exportSelectedRows 是否只导出选中行，否则导出满足当前条件的全部数据
     */
    public void export(long templateId, boolean exportSelectedRows) {
        // Checks run in this order (no grid, export running, no rows, too many rows, no columns),
        // each ending the call with a tip where one applies; only then is the progress form opened
        // and the job queued.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "AbstractListView.export")) {
            BillList billList = getControl(context.getBillListId());
            if (billList == null) {
                return;
            }
            if (isExporting(billList)) {
                this.showTipNotification(ResManager.loadKDString("列表数据正在导出，请等待导出完成后再试。",
                        "AbstractListView_21", BOS_FORM_MVC, new Object[0]));
                return;
            }
            ListSelectedRowCollection selectedRows = null;
            int count;
            // Selected-row export counts the selection; full export reads the stored real count.
            if (exportSelectedRows) {
                selectedRows = getSelectedRows();
                count = selectedRows == null ? 0 : selectedRows.size();
            } else {
                count = queryListRealCount();
            }
            // Zero rows ends here, e.g. an empty selection or a missing count.
            if (count <= 0) {
                this.showTipNotification(ResManager.loadKDString("没有需要导出的数据。", "AbstractListView_22",
                        BOS_FORM_MVC, new Object[0]));
                return;
            }
            if (count > MAX_EXPORT_LIMIT) {
                this.showTipNotification(String.format(ResManager.loadKDString("导出数据超过%s条，请调整过滤条件后分批导出。",
                        "AbstractListView_23", BOS_FORM_MVC, new Object[0]), MAX_EXPORT_LIMIT));
                return;
            }
            // A column is exported only if it is valid, has a key, is among the list fields and is
            // not unreadable for the user.
            Set<String> listFieldKeys = prepareListFieldKeys(getListFields());
            // 用户无权查看的字段不导出
            Set<String> canNotRead = getListCanNotReadFields(billList.getEntityType().getName());
            List<IListColumn> columns = new ArrayList<>();
            for (IListColumn col : prepareListColumns(billList)) {
                if (isValidListColumn(billList, col) && StringUtils.isNotBlank(col.getListFieldKey())
                        && listFieldKeys.contains(col.getListFieldKey()) && !canNotRead.contains(col.getListFieldKey())) {
                    columns.add(col);
                }
            }
            if (columns.isEmpty()) {
                this.showTipNotification(ResManager.loadKDString("没有可导出的列。", "AbstractListView_24",
                        BOS_FORM_MVC, new Object[0]));
                return;
            }
            // The form caption names the sheet and file; a missing config or blank caption falls
            // back to the bill form id.
            FormConfig formConfig = FormMetadataCache.getFormConfig(getBillFormId());
            LocaleString caption = formConfig == null ? null : formConfig.getCaption();
            String listName = caption == null || StringUtils.isBlank(caption.toString()) ? getBillFormId()
                    : caption.toString();
            // The progress form's log id becomes the export id.
            String exportId = String.valueOf(showExportProgress(listName));
            String appId = EntityMetadataCache.getDataEntityType(billList.getEntityType().getName()).getAppId();
            // The id and running flag are cached before the job starts and the old result is
            // removed, so a reader does not see the previous export's outcome.
            this.getPageCache().put(CACHE_KEY_LIST_EXPORT_ID, exportId);
            this.getPageCache().put(CACHE_KEY_LIST_EXPORT_RUNNING, "true");
            this.getPageCache().remove(CACHE_KEY_LIST_EXPORT_RESULT);
            // Progress goes to the app cache under the export id as a map of export id, total and
            // percent.
            ExportProgress exportProgress = (totalRecords, percent) -> {
                Map<String, Object> progress = new HashMap<>(4);
                progress.put("exportId", exportId);
                progress.put("total", totalRecords);
                progress.put("percent", percent);
                AppCache.get(appId).put(exportId, progress);
            };
            // A first entry at 0 percent is written before queuing, so isExporting sees the export
            // as running at once.
            exportProgress.feedbackProgress(count, 0);
            // Final copies for the lambda; a null selection tells exportListData to query all rows
            // in batches.
            ListSelectedRowCollection rowsToExport = selectedRows;
            int total = count;
            // The request context is handed to the pool so the job runs with this user's context.
            threadPool.submit(() -> {
                exportListData(columns, rowsToExport, total, listName, templateId, exportId, appId, exportProgress);
                return null;
            }, RequestContext.get());
        }
    }

    /**
     * 后台导出：按批查询数据写入工作簿，保存为临时文件，记录导出结果
     */
    private void exportListData(List<IListColumn> columns, ListSelectedRowCollection selectedRows, int total,
                                String listName, long templateId, String exportId, String appId,
                                ExportProgress exportProgress) {
        // A new PageCache for this page id is used because the method runs on a pool thread; it
        // writes to the same page's cache.
        IPageCache pageCache = new PageCache(this.getPageId());
        // The result always carries the export and template ids, with success, url and count, or
        // message and stack trace added below.
        Map<String, Object> result = new HashMap<>(8);
        result.put("exportId", exportId);
        result.put("templateId", templateId);
        // SXSSFWorkbook streams rows to temporary files rather than keeping every row in memory.
        try (SXSSFWorkbook wb = new SXSSFWorkbook()) {
            // createSafeSheetName replaces characters not allowed in sheet names and trims the
            // name to the sheet-name length limit.
            SXSSFSheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(listName));
            // Row 0 is the header; a column without caption shows its field key.
            SXSSFRow head = sheet.createRow(0);
            for (int i = 0; i < columns.size(); i++) {
                LocaleString colCaption = columns.get(i).getCaption();
                head.createCell(i).setCellValue(colCaption == null ? columns.get(i).getListFieldKey() : colCaption.toString());
            }
            // Running count of data rows written; it also gives the next sheet row, since data
            // starts at row 1.
            int written = 0;
            // The selection is read in one query with no progress steps between.
            if (selectedRows != null) {
                QueryResult queryResult = queryDataBySelectedRows(selectedRows);
                written = writeExportRows(sheet, columns, queryResult == null ? null : queryResult.getCollection(), written);
            } else {
                // Full export pages through the rows; e.g. total 12,000 gives three queries.
                for (int start = 0; start < total; start += EXPORT_BATCH_SIZE) {
                    QueryResult queryResult = queryData(start, EXPORT_BATCH_SIZE);
                    DynamicObjectCollection rows = queryResult == null ? null : queryResult.getCollection();
                    // An empty or missing batch ends the loop early, so fewer than total rows may
                    // be written.
                    if (rows == null || rows.isEmpty()) {
                        break;
                    }
                    written = writeExportRows(sheet, columns, rows, written);
                    // Percent is capped at 99 until the file is saved; 5,000 of 12,000 written
                    // gives 500,000 / 12,000 = 41 in integer division, and written * 100 stays
                    // within int since total is at most 1,000,000.
                    exportProgress.feedbackProgress(total, Math.min(99, written * 100 / total));
                }
            }
            // The whole file is built in memory before it goes to the temporary file cache.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            // dispose deletes the streaming workbook's temporary files once the bytes are written.
            wb.dispose();
            // File name is the list name plus a yyyyMMddHHmmss timestamp and ".xlsx".
            String fileName = listName + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".xlsx";
            // The file is stored as a temporary file kept for EXPORT_FILE_TIMEOUT seconds, and its
            // url goes into the result.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(fileName, new ByteArrayInputStream(out.toByteArray()), EXPORT_FILE_TIMEOUT);
            // 100 percent is reported only after the file has been saved.
            exportProgress.feedbackProgress(total, 100);
            result.put("success", true);
            result.put("url", url);
            result.put("count", written);
        } catch (Throwable e) {
            // Any throwable, errors included, is logged and turned into a failed result with its
            // message and stack trace.
            log.error(String.format("list export failed, pageId:%s, exportId:%s", this.getPageId(), exportId), e);
            result.put("success", false);
            result.put("message", e.getMessage());
            result.put("stacktrace", formatException(e));
        } finally {
            // The finally block always writes the result, removes the running flag and empties the
            // progress entry, so a failed export does not block the next one.
            pageCache.put(CACHE_KEY_LIST_EXPORT_RESULT, SerializationUtils.toJsonString(result));
            pageCache.remove(CACHE_KEY_LIST_EXPORT_RUNNING);
            // An empty entry marks the export as ended (see isExporting).
            AppCache.get(appId).put(exportId, new HashMap<String, Object>(0));
        }
    }

    /**
     * 写入一批数据行（从第 written + 1 行起），返回已写入的行数
     */
    private static int writeExportRows(SXSSFSheet sheet, List<IListColumn> columns, DynamicObjectCollection rows,
                                       int written) {
        // A null batch writes nothing and returns the count unchanged.
        if (rows == null) {
            return written;
        }
        for (DynamicObject rowData : rows) {
            // Rows are created after the current count, so the first data row of the first batch
            // is row 1, below the header.
            SXSSFRow row = sheet.createRow(++written);
            for (int i = 0; i < columns.size(); i++) {
                Object value = getExportValue(rowData, columns.get(i).getListFieldKey());
                // Numbers are written as numeric cells, other non-null values as text, and null
                // values leave the cell empty.
                if (value instanceof Number) {
                    row.createCell(i).setCellValue(((Number) value).doubleValue());
                } else if (value != null) {
                    row.createCell(i).setCellValue(value.toString());
                }
            }
        }
        return written;
    }

    /**
     * 数据行中列的值：数据包字段别名用"_"代替"."；基础资料取名称，日期取文本，布尔取是/否
     */
    private static Object getExportValue(DynamicObject rowData, String fieldKey) {
        // The alias form is tried first: "customer.name" looks for "customer_name", then
        // "customer.name", and a field found under neither yields null.
        String alias = fieldKey.replace('.', '_');
        Object value = null;
        if (rowData.containsProperty(alias)) {
            value = rowData.get(alias);
        } else if (rowData.containsProperty(fieldKey)) {
            value = rowData.get(fieldKey);
        }
        // Referenced objects export their "name" when they have one, otherwise their primary key.
        if (value instanceof DynamicObject) {
            DynamicObject refData = (DynamicObject) value;
            value = refData.containsProperty("name") ? refData.get("name") : refData.getPkValue();
        }
        // Dates are written as text in yyyy-MM-dd HH:mm:ss.
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        // Booleans are written as localized yes or no text.
        if (value instanceof Boolean) {
            return (Boolean) value ? ResManager.loadKDString("是", "AbstractListView_25", BOS_FORM_MVC, new Object[0])
                    : ResManager.loadKDString("否", "AbstractListView_26", BOS_FORM_MVC, new Object[0]);
        }
        return value;
    }

    /**
     * 导入文件数据到当前单据
     *
     * @param urls
     * @param type 导入类型
     */
    public void importData(List<String> urls, String type) {
        // Import without plugins.
        importData(urls, type, null);
    }

    /**
     * 导入文件数据到当前单据
     *
     * @param urls
     * @param type    导入类型
     * @param plugins 插件列表
     */
    public void importData(List<String> urls, String type, List<String> plugins) {
        // The form config's entity type id is used as the target id, so the lookup fails if the
        // bill form has no config.
        importData(this, urls, type, plugins, FormMetadataCache.getFormConfig(this.getBillFormId()).getEntityTypeId(), null);
    }


    /**
     * @param view         当前视图view
     * @param urls         被导入文件url
     * @param type         数据导入类型
     * @param plugins      插件
     * @param billFormId   数据实体类型ID
     * @param extendData   开发者扩展参数
     */
    @Deprecated
    public static void importData(IFormView view, List<String> urls, String type, List<String> plugins,
                                  String billFormId, String extendData) {
        // Resolves the service app of the form's app and forwards to the overload that takes a
        // service app id.
        String appId = FormMetadataCache.getFormConfig(billFormId).getAppId();
        String serviceAppId = ServiceLookup.getServiceAppId(appId);
        importData(view, urls, type, plugins, serviceAppId, billFormId, extendData);
    }
    /**
     * @param view       当前视图
     * @param urls       被导入文件url
     * @param type       数据导入类型
     * @param plugins    插件
     * @param serviceAppId  服务应用AppId
     * @param billFormId    目标单据FormId
     * @param extendData    开发者扩展参数
     */
    public static void importData(IFormView view, List<String> urls, String type, List<String> plugins,
                                  String serviceAppId, String billFormId, String extendData) {

        // The timestamp makes the job name and number distinct for each dispatch of the same form.
        LocalDateTime now = LocalDateTime.now();

        JobInfo job = new JobInfo();
        job.setName("frame_import_" + billFormId + "_" + now);
        job.setNumber("frame_import_" + billFormId + "_" + now);
        job.setJobType(JobType.REALTIME);
        job.setAppId(serviceAppId);
        // The job runs this task class, reading the parameters set below.
        job.setTaskClassname("kd.bos.mvc.export.ImportDataTask");
        Map<String, Object> params = new HashMap<>();
        params.put("Type", type);
        params.put("ServiceAppId", serviceAppId);
        params.put("BillFormId", billFormId);
        params.put("Urls", urls);
        params.put("ExtendData", extendData);
        // Plugins are passed only when the list has at least one entry.
        if (plugins != null && !plugins.isEmpty()) {
            params.put("Plugins", plugins);
        }
        job.setParams(params);

        // Logs the target form and service app before the job is sent.
        log.info("before-JobClient.dispatch------billformid=" + billFormId + ", import_serviceappid=" + serviceAppId);
        // A blank task id means the dispatch gave nothing to track; a message is shown and no
        // progress form opens.
        String taskid = JobClient.dispatch(job);
        if (StringUtils.isNotBlank(taskid)) {
            FormShowParameter showParameter = new FormShowParameter();
            // Several urls open the batch progress form, one url the single form; both get the
            // task id and the urls.
            showParameter.setFormId(urls.size() > 1 ? "bos_importprogress_batch" : "bos_importprogress");
            showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            showParameter.setCustomParam("taskid", taskid);
            showParameter.setCustomParam("Urls", urls);
            // 进度页沿用当前视图的父页面
            showParameter.setParentPageId(view.getFormShowParameter().getParentPageId());
            // 设置closecallback
            showParameter.setCloseCallBack(view.getFormShowParameter().getCloseCallBack());
            view.showForm(showParameter);
        } else {
            // Shown instead of the progress form when the task id is blank.
            view.showMessage(ResManager.loadKDString("异步任务返回taskid为空", "AbstractListView_9", BOS_FORM_MVC, new Object[0]));
        }
    }

    /**
     * False in this class; when true, setMainOrgQFilter leaves the main org filter unset under org
     * isolation.
     */
    protected boolean isLinkQuery() {
        return false;
    }

    /**
     * 更新BillList过滤信息
     */
    protected void setBillListFilterParameter(BillList billList) {
        // Passes the entry entity, the client filters, tree filters and the main org filter to the
        // grid.
        if (context.getEntryEntity() != null) {
            // 如果有分录实体，则必须设置，否则无法显示结果
            billList.setEntryEntity(context.getEntryEntity());

        }
        // 客户端临时过滤条件
        billList.setClientQueryFilterParameter(context.getClientQueryFilterParameter());
        // 如果分组列是参数型基础资料，则需要刷新树形图
        if (this.getTreeListView() != null
                && this.getTreeListView().getTreeModel() != null
                && this.getTreeListView().getTreeModel().getGroupProp() != null
                && this.getTreeListView().getTreeModel().getGroupProp().isNeedRefreshTree() == true) {
            // Client filters are added to the tree filter only when the tree's group property is a
            // ParentBasedataProp that needs refreshing.
            GroupProp prop = this.getTreeListView().getTreeModel().getGroupProp();
            if (prop instanceof ParentBasedataProp) { // 存在一种可能，分组字段是实体下的其它字段，不需要重新处理树形结构
                this.getTreeListView().getTreeModel().getTreeFilter().addAll(context
                        .getClientQueryFilterParameter().getQFilters());
            }
        }

        // 如果是列表模式，具备组织过滤条件，则需要单独设置Billlist的FilterParamater
        MainEntityType entityType = (MainEntityType) billList.getEntityType();
        // The control filter for the assist dimension is looked up under its field key plus ".id".
        String dimAssistFidKey = entityType.getPermissionControlType().getDataAssistDimensionField();
        // True when the filter holds no main org or the main org is not limited.
        boolean isNotExistsOrNoLimit = !context.isContainMainOrg() || context.isMainOrgNoLimit();
        this.setMainOrgQFilter(billList, isNotExistsOrNoLimit,
                this.context.getControlFiltersMap().get(dimAssistFidKey + ".id"));

    }

    /**
     * Adds the approved filter when requested and the context's filter does not set bill status,
     * and the used filter likewise for usage status; a null filter from the util is skipped.
     */
    private List<QFilter> getDefaultDataFilters(BillList billList) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
        List<QFilter> qFilters = new ArrayList<>();
        if (listShowParameter.isShowApproved()) {
            // 当前过滤条件里面还未设置“状态”为已审核数据
            if (!context.isContainBillStatus()) {
                QFilter qFilter = PermissionFilterUtil.getApprovedFilter(billList.getEntityType());
                if (qFilter != null) {
                    qFilters.add(qFilter);
                }
            }
        }
        if (listShowParameter.isShowUsed()) {
            // 当前过滤条件里面还未设置“使用状态”为已生效数据
            if (!context.isContainUsedStatus()) {
                QFilter qFilter = PermissionFilterUtil.getUsedFilter(billList.getEntityType());
                if (qFilter != null) {
                    qFilters.add(qFilter);
                }
            }
        }

        return qFilters;
    }

    /**
     * False unless the view was opened with a ListShowParameter marked as lookup.
     */
    protected boolean isLookup() {
        boolean isLookup = false;
        if (this.getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
            isLookup = listShowParameter.isLookUp();
        }
        return isLookup;
    }

    /**
     * Cached after the first call; a show parameter without options yields a default
     * ListUserOption.
     */
    private ListUserOption getListUserOption() {
        if (this.listUserOption != null) {
            return this.listUserOption;
        }
        ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;

        this.listUserOption = listShowParameter.getListUserOption();

        if (this.listUserOption == null) {
            this.listUserOption = new ListUserOption();
        }

        return this.listUserOption;
    }

    /**
     * Binds the grid to this view: resolves the bill form id, fills the context, gives the grid
     * the context and user option, and registers the listeners; with no grid nothing is set.
     */
    protected void initialContext() {
        BillList billList = getControl(context.getBillListId());
        if (billList != null) {
            ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
            // getBillFormId may already resolve an id; the show parameter's id is cached only when
            // it stays blank.
            if (StringUtils.isBlank(getBillFormId())) {
                cacheBillFormId(listShowParameter.getBillFormId());
            }
            context.setBillFormId(this.billFormId);
            context.setLookup(isLookup());
            context.setIsolationOrg(listShowParameter.isIsolationOrg());
            // From here context.getBillListId() returns this grid's key, which later getControl
            // calls rely on.
            context.setBillListId(billList.getKey());
            billList.setBillFormId(this.billFormId);
            billList.setContext(context);
            billList.setListUserOption(getListUserOption());

            // Listeners are registered last, after the grid has its context and options.
            addBillListListener(billList);
        }
    }

    /**
     * Returns null here, so setMetadata has no template to fall back on unless a subclass supplies
     * one.
     */
    protected Map<String, Object> getListMetadata() {
        return null;
    }

    /**
     * 向当前视图附加QING组件
     */
    protected void addQingView() {
        // Added once per page: the list-cache flag stops later calls from sending the action
        // again.
        if (getListCache().getIsQingViewAdded()) {
            return;
        }
        // Nothing is sent when the view is missing or has no items, and the flag stays unset, so a
        // later call can still add it.
        if (qingView != null) {
            if (!qingView.getItems().isEmpty()) {
                String pageId = getPageId();
                // The entrance url carries this page id, the service app id and the bill form id
                // as parameters.
                String sUrl = QingFormUtil.getQingURL("/qing/qingViewEntrance.do");
                sUrl = QingFormUtil.appendParamToUrl(sUrl, "pageId", pageId);
                sUrl = QingFormUtil.appendParamToUrl(sUrl, "appId", this.getFormShowParameter().getServiceAppId());
                sUrl = QingFormUtil.appendParamToUrl(sUrl, "billFormId", this.getBillFormId());
                Map<String, Object> para = new HashMap<>();
                para.put("id", "qingview");
                para.put("src", sUrl);
                Map<String, Object> metadata = new HashMap<>();
                // The client control receives id "qingview", the url, and a meta map whose "vi"
                // entry is the view's visibility.
                metadata.put("vi", qingView.getVisible());
                para.put("meta", metadata);
                IClientViewProxy proxy = this.getService(IClientViewProxy.class);
                proxy.invokeControlMethod(BILLLISTID, "addQingView", new Object[]{para});
                getListCache().setIsQingViewAdded(true);
            }
        }
    }

    /**
     * Appends this view's columns to beforeCreateListColumnsArgs, so it must run after setMetadata
     * has built them; the control is indexed so getControl can find it, and addQingView runs
     * whenever the form config enables the view.
     */
    void afterSetMetadata(BillList billList) {
        // 轻功能替换实现
        if (this.getFormShowParameter().getFormConfig().isQingView()) {
            // 轻功能
            this.qingView = (QingView) FormMetadataCache.getListQingView(getBillFormId());

            if (this.qingView != null) {
                this.qingView.setParent(billList);
                this.qingView.setView(this);
                // Both list columns and group columns of the view are appended.
                if (!qingView.getItems().isEmpty()) {
                    // 将轻功能的列加入
                    BeforeCreateListColumnsArgs qingViewBeforeCreateListColumnsArgs =
                            ViewCommonUtil.createContainerListColumns(this.qingView, context);
                    beforeCreateListColumnsArgs.getListColumns().addAll(qingViewBeforeCreateListColumnsArgs.getListColumns());
                    beforeCreateListColumnsArgs.getListGroupColumns()
                            .addAll(qingViewBeforeCreateListColumnsArgs.getListGroupColumns());
                }
                List<Control> items = new ArrayList<>();
                items.add(this.qingView);
                createControlIndex(items);
            }
            addQingView();
        }

    }

    /**
     * Builds the column args once per view; when the grid has neither columns nor group columns, a
     * BillList parsed from getListMetadata is copied onto the runtime grid.
     */
    protected void setMetadata() {
        BillList billList = getControl(context.getBillListId());
        // Returns at once when the args already exist, so afterSetMetadata runs only on the call
        // that builds them.
        if (beforeCreateListColumnsArgs != null) {
            return;
        }

        beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(billList);

        // The template is used only when the runtime grid yields no columns at all.
        if (beforeCreateListColumnsArgs.getListColumns().isEmpty() && beforeCreateListColumnsArgs.getListGroupColumns().isEmpty()) {
            Map<String, Object> meta = getListMetadata();
            if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
                String strBillList = (String) meta.get(BillList.class.getSimpleName());
                // The template grid is rebuilt from the JSON stored under the BillList simple name
                // and bound to this view.
                BillList list = (BillList) ControlTypes.fromJsonString(strBillList);
                list.setView(this);

                // Controls found in the first grid's items whose keys are missing from the
                // template's items are hidden on the client.
                templeteRuntimeControlCompareAndInvisible(billList, list);

                // Columns are taken from the template, then its page size, view, entity, items,
                // filter and sort settings replace the runtime grid's.
                beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(list);
                billList.setPageRow(list.getPageRow());
                billList.setDefaultView(list.getDefaultView());
                billList.setEntityId(list.getEntityId());
                billList.getItems().clear();
                billList.getItems().addAll(list.getItems());
                billList.setCtlTips(list.getCtlTips());
                // 模板中保存了是否有查询字段，这里赋值给billList,避免运行时，模板数据作查询工具栏是否可见
                billList.setHasFilter(list.isHasFilter());
                billList.setSummaryFieldId(list.getSummaryFieldId());
                billList.setSummaryFieldIds(list.getSummaryFieldIds());
                billList.setFilter(list.getFilter());
                billList.setMulti(list.isMulti());
                billList.setQueryType(list.getQueryType());
                billList.setSelectedAll(list.isSelectedAll());
                billList.setDefaultOrder(list.isDefaultOrder());
                // 模板中保存排序设置
                billList.setSortSetting(list.getSortSetting());
                // 多币别金额字段id
                billList.setMulCurrencyFields(list.getMulCurrencyFields());

            }
        }

        // Runs on the building call whether or not the template was used.
        afterSetMetadata(billList);

    }

    /**
     * 比较模板和运行时的控件，将模板中有、运行时没有的控件在运行时设为不可见
     *
     * @param templeteView
     * @param runtimeView
     */
    private void templeteRuntimeControlCompareAndInvisible(BillList templeteView,
            BillList runtimeView) {
        // Compares by control key, so two controls with the same key count as the same.
        List<Control> templeteControls = templeteView.getItems();
        List<Control> runtimeViewControls = runtimeView.getItems();
        Set<String> runtimeControlKeys = new HashSet<>(16);
        for (Control control : runtimeViewControls) {
            runtimeControlKeys.add(control.getKey());
        }

        // The command list alternates a control key and a map with "vi" set to false, one pair per
        // missing control.
        List<Object> needUpdateCommands = new ArrayList<>();

        for (Control control : templeteControls) {
            if (!runtimeControlKeys.contains(control.getKey())) {
                needUpdateCommands.add(control.getKey());
                Map<String, Object> command = new HashMap<>(16);
                command.put("vi", Boolean.FALSE);
                needUpdateCommands.add(command);

            }
        }

        // All pairs go out in one updateControlMetadata action, and only when at least one control
        // differs.
        if (!needUpdateCommands.isEmpty()) {
            this.getClientProxy().addAction("updateControlMetadata", needUpdateCommands);
        }
    }

    /**
     * The business app id derived from the show parameter.
     */
    private String getBizAppId() {
        return ShowFormHelper.getBizAppId(this.getFormShowParameter());
    }

    Set<String> getListCanNotReadFields(String entityId) {
        // The main org id is passed only when exactly one org is selected; the result is then
        // cached for the life of the view.
        if (canNotReadFields == null) {
            List<Long> selectedMainOrgIds = this.getSelectedMainOrgIds();
            canNotReadFields = ListPermissionService
                    .getCanNotReadFields(getBizAppId(), entityId, selectedMainOrgIds.size() == 1 ? selectedMainOrgIds.get(0) : null);
        }
        return canNotReadFields;
    }

    /**
     * Finishes the column setup on every call: listeners may edit the args, each column gets the
     * read-permission context, and the context learns the entry DTOs and entity id.
     */
    protected void initBillListByMetadata() {
        BillList list = getControl(context.getBillListId());
        // Builds the args on the first call only; later calls reuse them.
        this.setMetadata();

        // Each call runs every create-columns listener again on the same cached args object.
        if (list.getCreateListColumnsListenerListeners() != null) {
            for (CreateListColumnsListener columnsListener : list
                    .getCreateListColumnsListenerListeners()) {
                columnsListener.createListColumns(beforeCreateListColumnsArgs);
            }
        }

        // The same context object, holding unreadable fields, blacklisted fields and single-org
        // mode, is given to list, merge and dynamic-text columns.
        ListColumnContext listColumnContext =
                new ListColumnContext(getListCanNotReadFields(list.getEntityType().getName()), context.getBlackFields(), context.isSingleOrgMode());
        for (IListColumn listColumn : beforeCreateListColumnsArgs.getListColumns()) {
            listColumn.setContext(listColumnContext);
        }

        for (IListColumn listColumn : beforeCreateListColumnsArgs.getMergeListColumns()) {
            listColumn.setContext(listColumnContext);
        }

        for (IListColumn listColumn : beforeCreateListColumnsArgs.getDynamicTextListColumns()) {
            listColumn.setContext(listColumnContext);
        }

        // The grid gets the finished args before the entry DTOs are worked out from them.
        list.setBeforeCreateListColumnsArgs(beforeCreateListColumnsArgs);

        // Only entry entities that have a column among the list columns count as valid.
        List<EntryEntityDto> entryEntityDtos = ViewCommonUtil.getValidEntryListByListColumn(list.getEntityType(),
                beforeCreateListColumnsArgs.getListColumns());

        // 取缓存，用于权限判断
        context.setEntryEntityDtos(entryEntityDtos);

        // The entity id is stored both in the context and in the list cache.
        context.setBillListEntityId(list.getEntityType().getName());
        this.getListCache().setBillEntityId(list.getEntityType().getName());
    }

    /**
     * Empty hook in this class; most grid event handlers call it.
     */
    protected void initFilterGridView() {
    }

    /**
     * Re-reads the list model from the grid when one exists.
     */
    void initListModel() {
        BillList billList = getControl(context.getBillListId());
        if (billList != null) {
            listModel = billList.getListModel();
        }
    }

    /**
     * Grid state of the list control, used for focus, page size and paging.
     */
    public AbstractGrid.GridState getGridState() {
        BillList billList = getControl(context.getBillListId());
        return billList.getEntryState();
    }

    /**
     * Columns currently shown by the grid; export and preview start from these.
     */
    public List<IListColumn> getShowListColumns() {
        BillList billList = this.getControl(context.getBillListId());
        return billList.getShowListColumns();
    }

    /**
     * List fields of the grid; export only keeps columns whose key appears among them.
     */
    protected List<ListField> getListFields() {
        BillList billList = this.getControl(context.getBillListId());
        return billList.getListFields();
    }

    /**
     * Empty hook in this class.
     */
    protected void openBillOrReturnData() {
    }

    /**
     * Plugins get each row-filter event; subclasses may override how it is passed on.
     */
    protected void fireListRowFilter(AbstractListViewPluginProxy abstractListViewPluginProxy,
                                     ListRowFilterEvent listRowFilterEvent) {
        abstractListViewPluginProxy.fireListRowFilter(listRowFilterEvent);
    }

    /**
     * Plugins get each row-click event; subclasses may override how it is passed on.
     */
    protected void fireListRowClick(AbstractListViewPluginProxy abstractListViewPluginProxy,
                                    ListRowClickEvent listRowClickEvent) {
        abstractListViewPluginProxy.fireListRowClick(listRowClickEvent);
    }

    private void fireListExpandClick(AbstractListViewPluginProxy abstractListViewPluginProxy,
                                     ListExpandEvent evt) {
        abstractListViewPluginProxy.fireListExpandClick(evt);
    }

    private void fireListHyperLinkClick(AbstractListViewPluginProxy abstractListViewPluginProxy,
                                        ListHyperLinkClickEvent evt) {
        abstractListViewPluginProxy.fireListHyperLinkClick(evt);
    }

    /**
     * Before the export-by-fields or print-preview toolbar items run, the column metadata is built
     * so they see the current columns.
     */
    private void fireToolbarItemClick(AbstractListViewPluginProxy abstractListViewPluginProxy) {
        Toolbar toolbar = this.getControl(TOOLBARID);
        if (toolbar != null) {
            toolbar.addItemClickListener(new ItemClickListener() {
                @Override
                public void beforeItemClick(BeforeItemClickEvent evt) {
                    if ("exportlistbyselectfields".equals(evt.getOperationKey()) || "listprintpreview".equals(evt.getOperationKey())) {
                        initFilterGridView();
                        initBillListByMetadata();
                        ItemClickListener.super.beforeItemClick(evt);
                    }
                }
            });
        }
        // Plugins are notified after the toolbar listener is added.
        abstractListViewPluginProxy.fireToolbarItemClick();
    }

    // 这些请求方法不检查并重置权限缓存
    private static final List<String> UNSUPPORTED_CHECKMAINORGQFILTER_METHODS = Arrays
            .asList("queryExceedMaxCount", "getRealCount", "getSumData");
    /**
     * Returned by getControlFilters; nothing in this class assigns it.
     */
    protected ControlFilters controlFilters;

    /**
     * Attaches the per-request grid handlers; most of them build the column metadata or filter
     * grid before acting, so each event finds the column args in place.
     */
    public void registerListener() {
        AbstractListViewPluginProxy abstractListViewPluginProxy =
                getService(FormViewPluginProxy.class);
        BillList list = this.getControl(context.getBillListId());
        if (list != null) {
            // Permission filters missing from the cache are restored before any handler runs.
            checkPermissionCacheAndReset(list);
            list.addListRowClickListener(new ListRowClickListener() {
                public void listRowClick(ListRowClickEvent listRowClickEvent) {
                    initFilterGridView();
                    initBillListByMetadata();
                    fireListRowClick(abstractListViewPluginProxy, listRowClickEvent);
                }
            });
            // After a field-control change the columns are reloaded from the user's setting and
            // the metadata is refreshed.
            list.addListFieldsControlListeners(listFieldsControlEvent -> {

                list.setListFieldsControlColumns(this.getListFieldsControlColumns());
                initBillListByMetadata();
            });
            list.addChatListener(t -> {
                abstractListViewPluginProxy.fireChat(t);
            });

            // Row-detail display needs the columns and the packaging listeners, which are added
            // only if still missing.
            list.addListRowDetailShowListeners(listRowDetailShowEvent -> {
                initBillListByMetadata();
                addPackageDataListener(list);
                addBeforePackageDataListener(list);
            });

            list.addListRowSelectAllListeners(listRowSelectAllEvent -> {
                initBillListByMetadata();
                initFilterGridView();
            });
            list.addListExpandListener(evt -> {
                initBillListByMetadata();
                fireListExpandClick(abstractListViewPluginProxy, evt);
            });

            list.addListHyperLinkClickListener(evt -> {
                initBillListByMetadata();
                fireListHyperLinkClick(abstractListViewPluginProxy, evt);
            });

            // Also adds the toolbar listener and notifies plugins of toolbar clicks.
            fireToolbarItemClick(abstractListViewPluginProxy);

            // Sorting, counting, summing and paging handlers only rebuild the filter grid view.
            list.addListRowSortListeners(listRowSortEvent -> {
                this.initFilterGridView();
            });
            // 行过滤
            list.addListRowFilterListeners(listRowFilterEvent -> {
                this.initFilterGridView();
                fireListRowFilter(abstractListViewPluginProxy, listRowFilterEvent);
            });
            // 数据量统计
            list.addQueryBillDataCountListener(queryBillDataCountEvent -> {
                this.initFilterGridView();
            });
            list.addQueryRealCountListener(queryRealCountEvent -> {
                this.initFilterGridView();
            });
            list.addQueryExceedMaxCountListener(queryExceedMaxCountEvent -> {
                this.initFilterGridView();
            });
            list.addQuerySumDataListener(querySumDataEvent -> {
                this.initFilterGridView();
            });
            // 翻页
            list.addPagerClickListener(pagerClickEvent -> {
                this.initFilterGridView();
            });
            list.addSelectPageAllRowsListener(selectPageAllRowsEvent -> {
                this.initFilterGridView();
            });
            list.addSetCellsDataListener(setCellsDataEvent -> {
                initBillListByMetadata();
            });
        }
    }

    /**
     * Refreshes after a child form closes: without a tree that needs refreshing, only
     * "listoperation" callbacks with the page flag "listdatachanged" set to "1" reload the list;
     * with such a tree, the returned value chooses which nodes to reload before the list
     * refreshes.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "AbstractListView.closedCallBack")) {
            BillList billList = getControl(context.getBillListId());

            // The tree path applies only when the tree's group property exists and asks for
            // refresh.
            boolean treeNeedsRefresh = this.getTreeListView() != null
                    && this.getTreeListView().getTreeModel().getGroupProp() != null
                    && this.getTreeListView().getTreeModel().getGroupProp().isNeedRefreshTree();

            if (!treeNeedsRefresh) {
                // Callbacks with any other action id do nothing in this path.
                if ("listoperation".equals(closedCallBackEvent.getActionId())) {
                    String dataChanged = getPageCache().get("listdatachanged");
                    // The flag is removed after the refresh, so a later callback without changes
                    // does not reload the list again.
                    if ("1".equals(dataChanged)) {
                        if (billList != null) {
                            billList.getEntryState().setKeepPageData(false);
                        }
                        refreshOnClosedCallBack();

                        getPageCache().remove("listdatachanged");
                        if (billList != null) {
                            billList.getEntryState().setKeepPageData(true);
                        }

                    }
                    return;
                }
            } else {
                ITreeListView treeListView = this.getTreeListView();

                TreeNode currentNode;
                // A tree without root is simply refreshed and the list is left as is.
                if (treeListView.getTreeModel().getRoot() == null) {
                    // 当前树型结构的根节点为空
                    treeListView.refresh();
                    return;
                }

                // A null return value refreshes only when the data-changed flag is "1"; a "parent"
                // group property also reloads the tree from its root.
                Object value = closedCallBackEvent.getReturnData();
                if (value == null) {
                    String dataChanged = getPageCache().get("listdatachanged");
                    if ("1".equals(dataChanged)) {
                        if (billList != null) {
                            billList.getEntryState().setKeepPageData(false);
                        }

                        if ("parent".equals(this.getTreeListView().getTreeModel()
                                .getGroupProp().getName())) {
                            String rootId = treeListView.getTreeModel().getRoot().getId();
                            treeListView.getTreeModel().refreshNode(rootId);
                            treeListView.refreshTreeNode(rootId);
                        }
                        if (billList != null) {
                            this.refresh();
                        }

                        getPageCache().remove("listdatachanged");

                        if (billList != null) {
                            billList.getEntryState().setKeepPageData(true);
                        }
                    }
                    return;
                } else if (!(value instanceof Map)) {
                    String currentNodeId = value.toString();
                    treeListView.getTreeModel().refreshNode(currentNodeId);
                    treeListView.refreshTreeNode(currentNodeId);

                    if (billList != null) {
                        this.refresh();
                    }
                } else {
                    // A map return value may carry "isNeedRefresh", "currentNode" and "parentId";
                    // "isNeedRefresh" of "false" refreshes only the list.
                    Map<String, String> map = (Map) value;
                    String isNeedRefresh = map.get("isNeedRefresh");
                    if ("false".equals(isNeedRefresh)) {
                        if (billList != null) {
                            this.refresh();
                        }
                        return;
                    }
                    String currentNodeId = map.get("currentNode");
                    String parentId = map.get("parentId");
                    String rootId = treeListView.getTreeModel().getRoot().getId();
                    // The node's old parent and text are captured before the reload, so they can
                    // be compared after it.
                    currentNode = treeListView.getTreeModel().getRoot().getTreeNode(currentNodeId);
                    String oldParent = null;
                    String oldText = null;
                    if (currentNode != null) {
                        oldParent = currentNode.getParentid();
                        oldText = currentNode.getText();
                    }

                    // The reload starts at the new parent, or at the root when no parent id is
                    // given.
                    if (StringUtils.isBlank(parentId)) {
                        treeListView.getTreeModel().refreshNode(rootId);
                    } else {
                        treeListView.getTreeModel().refreshNode(parentId);
                    }

                    currentNode = treeListView.getTreeModel().getRoot().getTreeNode(currentNodeId);

                    // A node found after the reload is compared with its old state; a node not
                    // found reloads from the root and the focus moves to the root.
                    if (currentNode != null) {
                        // If the node had a non-blank old parent equal to the new one, it is
                        // reloaded only when its text changed; a moved node or one with no old
                        // parent reloads the tree from the root.
                        if (!StringUtils.isBlank(oldParent) && (oldParent == null
                                || oldParent.equals(parentId))) {
                            // 父节点未变，仅文本变化时刷新当前节点
                            if (oldText != null && !oldText.equals(currentNode.getText())) {
                                treeListView.getTreeModel().refreshNode(currentNodeId);
                                treeListView.refreshTreeNode(currentNodeId);
                            }
                        } else {
                            // The root is reloaded both in the model and on the client.
                            treeListView.getTreeModel().refreshNode(rootId);
                            treeListView.refreshTreeNode(rootId);
                        }
                    } else {
                        // The root is reloaded, redrawn and focused, since the node can no longer
                        // be found.
                        treeListView.getTreeModel().refreshNode(rootId);
                        treeListView.getTreeView().updateNode(treeListView.getTreeModel().getRoot());
                        treeListView.getTreeView().focusNode(treeListView.getTreeModel().getRoot());
                    }
                    // The list and the view are refreshed once the tree is up to date.
                    if (billList != null) {
                        this.refresh();
                        this.refreshQingView();
                    }
                }
            }
        }
    }

    /**
     * 单据返回后对单据列表刷新后执行方法
     */
    protected void refreshOnClosedCallBack() {
        // Subclasses may override the refresh done after a bill closes.
        this.refresh();
    }

    /**
     * When a key is not found: the grid key throws metaNotFound, the tree and F7-selected keys
     * give null, and any other key builds the metadata, indexes the grid's items and looks the key
     * up again.
     */
    @Override
    public <T extends Control> T getControl(String key) {
        T ctl = super.getControl(key);
        if (ctl == null) {
            if (context.getBillListId().equalsIgnoreCase(key)) {
                // 列表控件一般不为空,除非视图定义出问题了,抛错
                throw new KDException(BosErrorCode.metaNotFound,
                        new Object[]{ResManager.loadKDString("单据列表控件不存在。", "AbstractListView_10",
                                BOS_FORM_MVC, new Object[0])});
            }
            if (TREEVIEWID.equalsIgnoreCase(key)
                    || context.getF7SeletedControlId().equalsIgnoreCase(key)) {
                // 这里其实是查找菜单树,该树并不一定存在,则返回null即可
                return null;
            }
            // 有可能是frame内部元数据,找到直接返回
            this.setMetadata();
            // The recursive call with the grid key either finds the grid or throws, so the
            // indexing below always has a grid.
            BillList billList = getControl(context.getBillListId());
            // After indexing, a key still not found returns null.
            createControlIndex(billList.getItems());
            return super.getControl(key);
        }
        return ctl;

    }

    /**
     * The key under which storeUserConfig saves the user settings; it is the bill form id here.
     */
    protected String getProfileKey() {
        return this.getBillFormId();
    }

    /**
     * User settings are stored and the page's row cache cleared before the base close.
     */
    @Override
    @KSMethod
    public void close() {
        storeUserConfig();
        // 清除分页缓存
        PageRowCacheUtils.clearPageRowcache(getPageId());
        super.close();
    }

    /**
     * Saves the grid's page size and, when cached, the filter mode under getProfileKey, through
     * ThreadPools.executeOnceIncludeRequestContext keyed by this class's simple name.
     */
    void storeUserConfig() {
        ThreadPools.executeOnceIncludeRequestContext(this.getClass().getSimpleName(), () -> {
            ListUserConfig listUserConfig = new ListUserConfig();
            listUserConfig.setPageRows(this.getGridState().getPageRows());
            Optional<Integer> filterMode = getListCache().getFilterMode();
            if (filterMode.isPresent()) {
                listUserConfig.setFilterMode(filterMode.get());
            }
            listUserConfig.store(getProfileKey());
        });
    }

    /**
     * 返回过滤条件收集器
     *
     * @return
     */
    public ControlFilters getControlFilters() {
        // Null unless a subclass assigns the field.
        return controlFilters;
    }

    public void requestGridInfo() {
        IClientViewProxy proxy = this.getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>();
        // Passed to the client method as given; the grid answers with the information it holds for
        // each code.
        map.put("types", new String[]{"cw", "cv", "ca", "cs"});
        proxy.invokeControlMethod(BILLLISTID, "getGridInfo", new Object[]{map});
    }

    /**
     * Builds a PDF preview of the current page: unique shown columns, the page's rows, the user's
     * column setting for the first grid view and the field control rules go to an exporter loaded
     * by class name.
     */
    public String preview(PaperSetting info) {
        AbstractGrid.GridState state = getGridState();
        // The first row of the current page; e.g. page 3 with 20 rows per page starts at 40.
        int startIndex = (state.getCurrentPageIndex() - 1) * state.getPageRows();

        List<IListColumn> columns = new ArrayList<>();
        // Columns without a field key are skipped and a repeated key keeps only its first column.
        for (IListColumn col : this.getShowListColumns()) {
            if (col.getListFieldKey() != null) {
                boolean isExist = columns.stream().anyMatch(p -> p.getListFieldKey().contentEquals(col.getListFieldKey()));
                if (!isExist) {
                    columns.add(col);
                }
            }
        }

        BillList billList = getControl(context.getBillListId());

        // 获取数据
        QueryResult queryResult = billList.queryBatchData(true, startIndex, state.getPageRows());

        String gridViewKey = "";
        // The column setting is read for the first grid view among the grid's items; with none,
        // the key stays "" and that lookup usually finds nothing.
        Optional<Control> opt = billList.getItems().stream().filter(p -> p instanceof ListGridView).findFirst();
        if (opt.isPresent()) {
            ListGridView gridView = (ListGridView) opt.get();
            gridViewKey = gridView.getKey();
        }

        String setting = UserConfigServiceHelper.getSetting(Long.parseLong
                (RequestContext.get().getUserId()), this.getFormShowParameter().getSettingKey());
        Map<String, Object> columnSetting = new HashMap<>();
        if (StringUtils.isNotBlank(setting)) {
            Map<String, Object> settingMap = SerializationUtils.fromJsonString(setting, Map.class);
            // The sub-map for the grid view may be null, and is passed to the exporter as it is.
            columnSetting = (Map<String, Object>) settingMap.get(gridViewKey);
            StringBuilder s = new StringBuilder();
            s.append(ResManager.loadKDString("获取到的列表个人设置：", "AbstractListView_19", BOS_FORM_MVC, new Object[0])).append(setting).append(" gridViewKey:").append(gridViewKey);
            log.info(s.toString());
        }

        FieldControlRules fieldControlRules = billList.getFieldControlRules();

        String tempUrl = "";
        // Loaded by reflection, so a missing class shows up only at call time as a systemError.
        String exporterClassName = "kd.bos.mvc.export.ListPdfExporter";
        try {
            IExporter<IBaseColumn> exporter = (IExporter<IBaseColumn>) Class.forName(exporterClassName).newInstance();
            IFormView view = getView(getPageId());
            // The paper setting gets the app id of the view registered under this page id when
            // there is one.
            if (view != null) {
                info.setAppId(view.getFormShowParameter().getAppId());
            }
            tempUrl = exporter.export(fieldControlRules, context.getBillFormId(), columns, queryResult, columnSetting, info);
        } catch (KDException e) {
            // An empty report head is shown as an error and the method returns ""; other KD errors
            // are wrapped as systemError.
            if (e.getErrorCode().equals(BosErrorCode.reportHeadEmpty)) {
                this.showErrorNotification(BosErrorCode.reportHeadEmpty.getMessage());
            } else {
                throw new KDException(e, BosErrorCode.systemError);
            }
        } catch (Exception e) {
            // Other exceptions are logged with their message and wrapped as systemError.
            log.error(e.getMessage());
            throw new KDException(e, BosErrorCode.systemError);
        }
        return tempUrl;
    }

    /**
     * Always returns "" in this class.
     */
    public String print(PaperSetting info) {
        return "";
    }

    /**
     * Opens the focused bill: with the view-bill parameter on, a bill in status "A" opens in
     * "modify", and the JVM property "list.viewbill" forces "view"; with the parameter off, it
     * always opens in "modify".
     */
    protected void openBill() {
        if (Boolean.TRUE.equals(SystemParamServiceHelper.isViewBill(this.getEntityTypeId()))) {
            String operationKey = "view";
            ListSelectedRow currentSelectedRowInfo = this.getCurrentSelectedRowInfo();
            // 查看单据存在单据状态为A的单据，则跳转单据进行修改
            if (currentSelectedRowInfo != null && "A".equals(currentSelectedRowInfo.getBillStatus())) {
                operationKey = "modify";
            }
            // 增加一个jvm参数，直接查看
            if (Boolean.getBoolean("list.viewbill")) {
                operationKey = "view";
            }
            this.invokeOperation(operationKey);
        } else {
            this.invokeOperation("modify");
        }
    }

    /**
     * 设置删除确认提示语
     *
     * @param deleteConfirmMsg
     */
    public void setConfirmDeleteMsg(String deleteConfirmMsg) {
        // Stored in the list cache; invokeOperation uses it as the confirmation for delete
        // operations without their own message.
        getListCache().setDeleteConfirmMsg(deleteConfirmMsg);
    }


    /**
     * 发送热点提示到前台
     *
     */
    protected void sendHotTips() {
        // Nothing is sent unless the service reports hot tips enabled and returns at least one tip
        // for this page.
        IHotTipsService hotTipsService = ServiceFactory.getService(IHotTipsService.class);
        if (hotTipsService.enableHotTips()) {
            List<Object> tipsList = hotTipsService.getHotTips(this.getPageId());
            if (tipsList != null && !tipsList.isEmpty()) {
                ((IClientViewProxy) getService(IClientViewProxy.class)).addAction("setTips", tipsList);
            }
        }
    }

    /**
     * 打开列表列设置
     */
    @SdkInternal
    public void showListColumnSetting(String schemeId) {
        BillList billList = getControl(context.getBillListId());
        // The columns are built before the setting dialog opens, so it lists the current columns.
        this.initBillListByMetadata();
        billList.showListColumnSetting(schemeId);
    }

    /**
     * 打开列表排序设置
     */
    @SdkInternal
    public void showListSort(String schemeId) {
        // The columns are built before the sort dialog opens, so it lists the current columns.
        BillList billList = getControl(context.getBillListId());
        this.initBillListByMetadata();
        billList.showListSort(schemeId);
    }

    /**
     * False in this class, so checkPermissionCacheAndReset never restores the main org filter
     * unless a subclass returns true.
     */
    @SdkInternal
    boolean isNeedCheckMainOrgQFilter() {
        return false;
    }

    /**
     * For requests whose method is not queryExceedMaxCount, getRealCount or getSumData, each
     * permission filter missing from this grid's cache is recomputed and set; without an operation
     * context nothing is checked.
     */
    private void checkPermissionCacheAndReset(BillList list) {

        OperationContext operationContext = OperationContext.get();
        if (operationContext != null) {
            String opMethod = operationContext.getOpMethod();
            if (!UNSUPPORTED_CHECKMAINORGQFILTER_METHODS.contains(opMethod)) {

                // A ListCache keyed by the grid key, so the checks read the values stored for this
                // grid.
                ListCache listCache = new ListCache(this.getService(IPageCache.class), list.getKey());
                if (this.isNeedCheckMainOrgQFilter() && !listCache.isExsitMainOrgQFilter()) {
                    // 保底方案，如果主组织过滤条件为空就赋值
                    this.setMainOrgQFilter(list, true, null);
                    log.info("check MainOrgQFilter is null and reset");
                }
                // The special data-permission filter, data-permission filters and field control
                // rules are each restored independently when missing.
                if (!listCache.isExsitSpecialDataPermQFilter()) {
                    // 保底方案，如果特殊业务数据权限过滤条件不存在，就赋值
                    list.setSpecialDataPermQFilter(getSpecialDataPermQFilter());
                    log.info("check SpecialDataPermQFilter is null and reset");
                }
                if (!listCache.isExsitDataPermQFilters()) {
                    // 保底方案，如果功能权限模式下的数据权限过滤条件不存在，就赋值
                    list.setDataPermQFilters(getDataPermQFilters());
                    log.info("check DataPermQFilters is null and reset");
                }
                if (!listCache.isExsitFieldControlRules()) {
                    // 保底方案，如果字段控制规则不存在，就赋值
                    list.setFieldControlRules(getFieldControlRules());
                    log.info("check FieldControlRules is null and reset");
                }

            }
        }
    }

    /**
     * Clears the grid's main org filter and sets it again only for non-lookup pages under org
     * isolation, when the entity is controlled by main org or by a data dimension, with no link
     * query and no default control strategy.
     */
    private void setMainOrgQFilter(BillList billList, boolean isNotExistsOrNoLimit, ControlFilter dimAssistControlFilter) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
        // The main org property, null when the entity has none.
        MainOrgProp mainOrgProp = PermissionFilterUtil.getMainOrgProp((MainEntityType) billList.getEntityType());

        MainEntityType entityType = (MainEntityType) billList.getEntityType();
        // Dimension fields read from the entity's permission control type; a dimension key equal
        // to the text "null" counts as no dimension.
        String dimFldKey = entityType.getPermissionControlType().getDataDimensionField();
        String dimAssistFidKey = entityType.getPermissionControlType().getDataAssistDimensionField();
        boolean isControlFunction = entityType.getPermissionControlType().isControlFunction();
        // 数据控制是组织且存在维度，选择的是维度
        boolean isDim = isControlFunction && (StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey));
        // 数据控制是组织且全级的
        boolean isMainOrg = mainOrgProp != null && !isDim;
        // Entity and app ids passed on to MainOrgFilterUtil.
        String entityTypeId = this.getEntityTypeId();
        String appId = listShowParameter.getAppId();

        // Cleared first, so every early return leaves the grid without a main org filter.
        billList.setMainOrgQFilter(null);
        // 正常单据页面非引入的情况下才设置mainOrgQFilter
        if (!listShowParameter.isLookUp() && (isDim || isMainOrg)) {
            // Without org isolation the filter stays null in both branches.
            if (!listShowParameter.isIsolationOrg()) {
                // 主组织存在，才需要添加主组织过滤条件
                if (this.getSelectedMainOrgIds().isEmpty() && isNotExistsOrNoLimit) {
                    billList.setMainOrgQFilter(null);
                }
            } else {
                // 关联查询不设置主组织过滤条件
                if (this.isLinkQuery()) {
                    // A link query returns with no main org filter.
                    billList.setMainOrgQFilter(null);
                    return;
                }
                // The entity's default control strategy; when one exists the method returns
                // without a filter.
                DynamicObject defaultCtrlStrategy = BaseDataServiceHelper
                        .getDefaultCtrlStrtgy(billList.getEntityType().getName());

                if (defaultCtrlStrategy != null) {
                    // 存在默认控制策略时，不设置主组织过滤条件
                    billList.setMainOrgQFilter(null);
                    return;
                }

                // Computes the filter from the entity, dimension keys, selected orgs and the
                // assist-dimension control filter.
                MainOrgFilterResult mainOrgQFilter = MainOrgFilterUtil.getMainOrgQFilter(entityType, mainOrgProp,
                        dimFldKey, dimAssistFidKey, isDim, entityTypeId, appId, isNotExistsOrNoLimit,
                        getSelectedMainOrgIds(), dimAssistControlFilter);

                // When the util reports new org ids, they replace the cached selection.
                if (mainOrgQFilter.isNewMainOrgIds()) {
                    // 更新主组织id
                    this.setSelectedMainOrgIds(mainOrgQFilter.getMainOrgIds());
                }

                // The grid gets the org ids whenever the util returns some, and the filter in any
                // case.
                if (mainOrgQFilter.getMainOrgIds() != null) {
                    billList.setSelectedMainOrgIds(mainOrgQFilter.getMainOrgIds());
                }

                billList.setMainOrgQFilter(mainOrgQFilter.getMainOrgFilter());
            }
        }
    }

    /**
     * The special data-permission filter for the "view" permission item of this entity and
     * business app, using the view's time and user services.
     */
    private QFilter getSpecialDataPermQFilter() {
        String entityNumber = this.getListModel().getDataEntityType().getName();
        String bizAppId = ShowFormHelper.getBizAppId(this.getFormShowParameter());
        ITimeService timeService = this.getService(ITimeService.class);
        IUserService userService = this.getService(IUserService.class);
        // Time and user services are passed in, as the util needs them.
        return PermissionFilterUtil.getSpecialDataPermissionFilter(bizAppId, entityNumber, "view",
                timeService, userService);
    }

    /**
     * Returns a one-element list holding the data permission for this user, app and entity; the
     * list cannot be changed afterwards.
     */
    private List getDataPermQFilters() {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String entityNumber = this.getListModel().getDataEntityType().getName();
        String bizAppId = ShowFormHelper.getBizAppId(this.getFormShowParameter());
        ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
        // isLookUp and UseOrgId are added first, then the show parameter's custom parameters,
        // which replace those two if they use the same keys.
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("isLookUp", this.isLookup());
        customParams.put("UseOrgId", listShowParameter.getUseOrgId());
        customParams.putAll(this.getFormShowParameter().getCustomParams());
        // The single permission result is wrapped in an unmodifiable singleton list for the grid.
        return Collections.singletonList(permissionService.getDataPermWithOrg(userId, bizAppId, entityNumber, customParams));
    }

    /**
     * Field control rules for this user and entity; a non-blank check-right app id on the show
     * parameter replaces the business app id.
     */
    private FieldControlRules getFieldControlRules() {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String entityNumber = this.getListModel().getDataEntityType().getName();
        String bizAppId = ShowFormHelper.getBizAppId(this.getFormShowParameter());
        String checkRightAppId = this.getFormShowParameter().getCheckRightAppId();
        if (StringUtils.isNotBlank(checkRightAppId)) {
            bizAppId = checkRightAppId;
        }

        return permissionService.getFieldControlRules(userId, bizAppId, entityNumber);
    }

}
