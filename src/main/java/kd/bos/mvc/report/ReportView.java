/*
 * Drives a report form, tying its report tree, left list, main list and filter containers to
 * query, export and confirmation flows. A query runs through fireQuery: it clears list state, lets
 * plugins veto through verifyScheme, checks for a running task, then query stores the parameter in
 * the shared report cache under the page id and passes it to ReportQueryManager. showData later
 * feeds the tree, the left list or the main list from that cached parameter. Page-cache flags
 * (isReportSearching, isReportExporting, SecondaryConfirmation, DirectExportExcel) carry query and
 * export state across requests. confirmCallBack resets those flags and runs the query or export
 * again.
 */
package kd.bos.mvc.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.export.IExportExcelOperate;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.limiter.impl.ConcurrencyLimiter;
import kd.bos.limiter.scene.ConcurrentScene;
import kd.bos.limiter.scene.ConcurrentSceneManager;
import kd.bos.list.ControlContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.report.click.ReportTreeNodeClick;
import kd.bos.mvc.report.export.ReportExportManager;
import kd.bos.mvc.report.listener.ReportListenerManager;
import kd.bos.mvc.report.operation.IReportOperation;
import kd.bos.mvc.report.operation.ReportOperationFactory;
import kd.bos.mvc.report.permission.ReportFieldPermission;
import kd.bos.mvc.report.query.ReportQueryManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.IReportView;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.ReportSelectedRow;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportTree;
import kd.bos.report.events.QueryEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.flex.FlexColumnSplitService;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * Registers itself as the listener for tree clicks, row clicks and the confirmation boxes it
 * opens, so all three events come back into this view.
 */
@KSObject
@SdkPublic
public class ReportView extends FormView implements IReportView, IExportExcelOperate, TreeNodeClickListener, RowClickEventListener, IConfirmCallBack {

    private static final Log log = LogFactory.getLog("ReportView");
    /**
     * When true, isAsynQuery reports false even if the form is set for asynchronous queries.
     */
    private boolean isjoinQuery = false;
    /**
     * Control references below are looked up lazily by fixed control keys and stay null when the
     * form has no such control.
     */
    private ReportTree reportTree;
    private ReportList reportLeftList;
    private ReportList reportList;
    private ReportForm reportForm;
    private ReportFilter custFilterCont;
    private FilterContainer commFilterCont;
    /**
     * Filled from the report cache on the first getQueryParam call, or replaced through
     * setQueryParam.
     */
    private ReportQueryParam queryParam;
    /**
     * Obtained once from ReportCacheManager and then reused; progress, query parameters and
     * exception messages are all keyed by page id in it.
     */
    private IReportCache reportCache;
    private boolean hasQueryParam;
    /**
     * Built at most once by getControlFilters, from the filter container's cached values.
     */
    protected ControlFilters controlFilters;
    /**
     * Stays null unless an exporter sets it; while null, setProgress does nothing.
     */
    private ExportProgress exportProgress;

    public ReportView() {
    }

    public void setHasQueryParam(boolean hasQueryParam) {
        this.hasQueryParam = hasQueryParam;
    }

    public boolean hasQueryParam() {
        return this.hasQueryParam;
    }
    @Override
    protected void fireInitialize() {
        // Listeners are added only after base initialisation, so the controls they attach to
        // already exist.
        super.fireInitialize();
        this.addListener();
    }

    @Override
    protected void initiService() {
        super.initiService();
        // Registers the flex column split service alongside the base form services.
        this.addService(FlexColumnSplitService.class, new FlexColumnSplitService());
    }

    @KSMethod
    @Override
    public void updateView() {
        // Field permissions are applied after the base update, and page sizes from user settings
        // are applied after that, over the refreshed control tree.
        super.updateView();
        this.initFieldsWithPermission();
        loadUserConfig(this.getRootControl().getItems());
    }

    private void initFieldsWithPermission() {
        (new ReportFieldPermission(this)).setFieldsControlWithPerm();
    }

    public List<Control> getControls() {
        // Builds a new list on each call: cached controls first, then the root's direct items; it
        // is empty when neither source has any.
        List<Control> allControls = new ArrayList();
        if (this.cacheControls != null && !this.cacheControls.isEmpty()) {
            allControls.addAll(this.cacheControls.values());
        }

        FormRoot root = this.getRootControl();
        List<Control> rootControls = root.getItems();
        if (rootControls != null) {
            allControls.addAll(rootControls);
        }

        return allControls;
    }

    public void setVisible(String policy, Boolean value, String... ctlKeys) {
        List<String> list = new ArrayList();

        // Fields whose property belongs to an entry type are hidden or shown directly on the
        // field; every other key is batched into one client action.
        for (String ctlKey : ctlKeys) {
            Control ctl = this.getControl(ctlKey);
            if (ctl instanceof FieldEdit) {
                if (((FieldEdit)ctl).getProperty().getParent() instanceof EntryType) {
                    ((FieldEdit)ctl).setVisible("", value);
                } else {
                    list.add(ctlKey);
                }

                ctl.getView().getRootControl();
            } else {
                list.add(ctlKey);
            }
        }

        // The client action is sent even when no keys were collected, with an empty key array.
        Map<String, Object> visibleMap = new HashMap();
        visibleMap.put("policy", policy);
        visibleMap.put("visible", value);
        visibleMap.put("keys", list.toArray());
        this.getClientProxy().addAction("setVisible", visibleMap);
    }

    public void setEnable(String policy, Boolean value, String... ctlKeys) {
        // Unlike setVisible, every key is passed through to the client without being checked
        // against entry fields.
        Map<String, Object> enableMap = new HashMap();
        enableMap.put("policy", policy);
        enableMap.put("enable", value);
        enableMap.put("keys", ctlKeys);
        this.getClientProxy().addAction("setEnable", enableMap);
    }

    @KSMethod
    public void refresh() {
        this.fireQuery();
    }

    public int getProgress() {
        // Progress is read from the shared report cache for this page id, so it reflects whatever
        // query task writes there.
        return this.getReportCache().getProgress(this.getPageId());
    }

    public void treeNodeClick(TreeNodeEvent evt) {
        ReportTreeNodeClick.treeNodeClick(evt, this);
    }

    public void entryRowClick(RowClickEvent evt) {
        if (evt.getRow() != -1) {
            // A row of -1 means no row was hit. Otherwise the event row is the row index.
            this.queryRightList(((ReportList)evt.getSource()).getKey(), evt.getRow());
        }
    }

    public void entryRowDoubleClick(RowClickEvent evt) {
    }

    /**
     * Asynchronous only when the report form is set for it and no join query has been flagged.
     */
    public boolean isAsynQuery() {
        return this.getReportForm().isAsynQuery() && !this.isjoinQuery;
    }
    protected void setjoinQuery(boolean isjoinQuery) {
        this.isjoinQuery = isjoinQuery;
    }
    public ReportQueryParam getQueryParam() {
        // Lazily read from the report cache on first access; later calls return the field even if
        // the cache entry changes.
        if (this.queryParam == null) {
            this.queryParam = this.getReportCache().getReportQueryParam(this.getPageId());
        }

        return this.queryParam;
    }

    public void exportExcel() {
        // Export is skipped when a query or export is already running or is locked by the
        // concurrency limiter.
        if (!this.isHasOtherTaskWithExport()) {
            ReportList list = this.getReportList();
            if (list != null) {
                ReportExportManager.export(this);
                // The direct-export flag is cleared after the export, so a later query no longer
                // uses the no-query export cache key or skips the running-task check.
                this.getPageCache().remove("DirectExportExcel");
            }
        }
    }

    public FormOperate getFormOperate() {
        return this.formOperate;
    }

    public String exportPdf(PaperSetting info) {
        String result = "";
        ReportList list = this.getReportList();
        if (list != null) {
            // The user's saved setting is a JSON map keyed by list control key; only the entry for
            // this list is passed as its column setting.
            String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), this.getFormShowParameter().getSettingKey());
            Map<String, Object> columnSetting = new HashMap();
            if (StringUtils.isNotBlank(setting)) {
                Map<String, Object> settingMap = SerializationUtils.fromJsonString(setting, Map.class);
                columnSetting = (Map)settingMap.get(list.getKey());
            }

            result = list.exportPdf(info, columnSetting);
        }

        return result;
    }

    public void requestGridInfo() {
        // Asks the client grid for five kinds of grid information; it reads the reportList field
        // directly, so getReportList must already have resolved it.
        IClientViewProxy proxy = this.getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap();
        map.put("types", new String[]{"cw", "cv", "ca", "cs", "cwg"});
        proxy.invokeControlMethod(this.reportList.getKey(), "getGridInfo", new Object[]{map});
    }

    public void showData() {
        // Resets progress to 0 before loading. The tree wins over the left list, and the left list
        // wins over the main list alone.
        this.getReportCache().setProgress(this.getPageId(), 0);
        if (this.getReportTree() != null) {
            this.reportTree.showData();
            String nodeId = this.reportTree.getTreeState().getFocusNodeId();
            this.queryReportList(nodeId);
        } else if (this.getLeftList() != null) {
            ReportList leftList = this.getLeftList();
            // The left list selects its first row by default, and the right list is queried for
            // row 0 to match that selection.
            leftList.setDefaultSelectRow(true);
            leftList.initGrid();
            this.queryRightList(leftList.getKey(), 0);
        } else if (this.getReportList() != null) {
            this.reportList.initGrid();
        }

    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public void fireQuery() {
        // Entry state is cleared first, so paging and selection from the previous result don't
        // carry over.
        ReportList reportList = this.getReportList();
        if (reportList != null) {
            reportList.clearEntryState();
        }

        // The remembered virtual-data window is dropped, so the next fetch starts fresh.
        this.getPageCache().remove("lastGetVirtualDataStartIndex");
        this.getPageCache().remove("lastGetVirtualDataLength");
        // A stale exception message is cleared before the running-task check, because that check
        // treats a non-blank message as a failed earlier task.
        this.getReportCache().clearExceptionMsg(this.getPageId());
        ReportQueryParam param = this.getQueryParam();
        if (this.verifyScheme(param)) {
            // When another task is running, a confirmation box is already shown, and its callback
            // runs the query again, so this call stops here.
            if (this.isHasOtherTaskWithQuery()) {
                return;
            }

            // Set before the query starts; a synchronous query resets it in the finally block,
            // while an asynchronous one leaves it set for the running task.
            this.getPageCache().put("isReportSearching", "true");
            this.initialVisible();

            try {
                this.query(param);
            } finally {
                if (!this.isAsynQuery()) {
                    this.getPageCache().put("isReportSearching", "false");
                }

            }
        }

        // Runs whether or not the query was vetoed, so any message stored on the cached parameter
        // is still shown.
        this.showQueryMessage();
        if (reportList != null) {
            // Only settings that differ from the list defaults are sent. Example: all rows
            // selected, row count shown, no async total and a blank total type give one entry,
            // selallrow=true.
            Map<String, Object> ctl = new HashMap(3);
            if (reportList.isSelectedAll()) {
                ctl.put("selallrow", reportList.isSelectedAll());
            }

            if (!reportList.isShowCount()) {
                ctl.put("showRowCount", reportList.isShowCount());
            }

            if (reportList.isAsyncTotal()) {
                ctl.put("asyncTotal", reportList.isAsyncTotal());
            }

            if (StringUtils.isNotBlank(reportList.getTotalType())) {
                ctl.put("totalType", reportList.getTotalType());
            }

            if (!CollectionUtils.isEmpty(ctl)) {
                this.updateControlMetadata(reportList.getKey(), ctl);
            }
        }

    }

    private void initialVisible() {
        // A direct export that skips the query leaves control visibility and the filter collapse
        // state alone.
        String directExportExcel = this.getPageCache().get("DirectExportExcel");
        if (!StringUtils.equals(directExportExcel, "exportExcelNoQuery")) {
            ReportFilter custCont = this.getCustomFilterContainer();
            if (custCont != null) {
                IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
                clientViewProxy.preInvokeControlMethod(custCont.getKey(), "setCollapse", new Object[]{true});
            }

            // Only the toolbar, split container and main list among the form's direct items are
            // made visible.
            Set<String> ctrKey = new HashSet();

            for (Control control : this.getReportForm().getItems()) {
                if ("toolbarap".equals(control.getKey()) || "splitcontainerap".equals(control.getKey()) || "reportlistap".equals(control.getKey())) {
                    ctrKey.add(control.getKey());
                }
            }

            if (!ctrKey.isEmpty()) {
                this.setVisible(Boolean.TRUE, ctrKey.toArray(new String[0]));
            }

        }
    }

    private void query(ReportQueryParam queryParam) {
        ReportViewPluginProxy viewPluginProxy = this.getReportViewPluginProxy();
        // Plugins may change the parameter in fireBeforeQuery before the current language is
        // stamped onto it and it is cached.
        viewPluginProxy.fireBeforeQuery(queryParam);
        queryParam.setMulLang(RequestContext.get().getLang());
        // Example: with page id "p1" and DirectExportExcel set to any value other than
        // "exportreport", the parameter is cached under "p1_noQueryExport".
        String pageId = this.getPageId();
        String directExportExcel = this.getPageCache().get("DirectExportExcel");
        // exports that skip the query keep their parameters under a separate cache key
        if (StringUtils.isNotEmpty(directExportExcel) && !StringUtils.equals(directExportExcel, "exportreport")) {
            pageId = pageId + "_noQueryExport";
        }

        // The parameter is cached before ReportQueryManager runs, because showData,
        // queryReportList and showQueryMessage read it back by page id.
        this.getReportCache().setReportQueryParam(pageId, queryParam);
        (new ReportQueryManager(this, queryParam)).query();
        viewPluginProxy.fireAfterQuery(queryParam);
    }

    private void addListener() {
        (new ReportListenerManager(this)).addReportListener();
    }

    private FilterContainer initFilterContainer() {
        // Both this method and getFilterContainer check for null, so either can be the first to
        // resolve the control.
        if (this.commFilterCont == null) {
            this.commFilterCont = this.getControl("filtercontainerap");
        }

        if (this.commFilterCont != null) {
            ControlContext context = new ControlContext();
            ReportShowParameter reportShowParameter = (ReportShowParameter)this.getFormShowParameter();
            // Each filter column without a field or field property first tries addProp; if it
            // still has no field, it throws a business error whose message differs for
            // common-filter columns and scheme-query columns, naming the column caption.
            context.addFilterColumnInitListener((filterColumn) -> {
                if (filterColumn.getFilterField() == null || filterColumn.getFilterField().getFieldProp() == null) {
                    filterColumn.addProp();
                    FilterField filterField = filterColumn.getFilterField();
                    if (filterField == null) {
                        if (filterColumn instanceof CommonFilterColumn) {
                            throw new KDBizException(String.format(ResManager.loadKDString("常用条件字段【%s】，过滤字段名设置错误，请联系管理员。", "ReportView_8", "bos-form-mvc", new Object[0]), filterColumn.getCaption().toString()));
                        }

                        throw new KDBizException(String.format(ResManager.loadKDString("方案查询字段【%s】，过滤字段名设置错误，请联系管理员。", "ReportView_9", "bos-form-mvc", new Object[0]), filterColumn.getCaption().toString()));
                    }
                }

            });
            // Carries the show parameter's org isolation setting into the filter context.
            context.setIsolationOrg(reportShowParameter.isIsolationOrg());
            this.commFilterCont.setContext(context);
        }

        return this.commFilterCont;
    }

    public FilterContainer getFilterContainer() {
        if (this.commFilterCont == null) {
            this.commFilterCont = this.initFilterContainer();
        }

        return this.commFilterCont;
    }

    public ReportFilter getCustomFilterContainer() {
        if (this.custFilterCont == null) {
            this.custFilterCont = this.getControl("reportfilterap");
        }

        return this.custFilterCont;
    }

    protected ReportController getReportController() {
        // Casts the registered form controller; createFormController below is what makes it a
        // ReportController.
        return (ReportController)this.getService(IFormController.class);
    }

    @Override
    protected FormController createFormController() {
        return new ReportController(this);
    }

    private boolean verifyScheme(ReportQueryParam reportParam) {
        ReportViewPluginProxy pluginProxy = this.getReportViewPluginProxy();
        // Plugins veto the query by cancelling the event in fireVerifyQuery; the method returns
        // false then.
        QueryEvent queryEvt = new QueryEvent();
        queryEvt.setQueryParam(reportParam);
        pluginProxy.fireVerifyQuery(queryEvt);
        return !queryEvt.isCancel();
    }

    @Override
    protected FormViewPluginProxy createPluginProxy() {
        return new ReportViewPluginProxy();
    }

    public ReportTree getReportTree() {
        // While the form has no tree control, the lookup is repeated on each call.
        if (this.reportTree == null) {
            this.reportTree = this.getControl("reporttreeap");
        }

        return this.reportTree;
    }

    public IReportCache getReportCache() {
        if (this.reportCache == null) {
            this.reportCache = ReportCacheManager.getInstance().getCache();
        }

        return this.reportCache;
    }

    public ReportList getLeftList() {
        if (this.reportLeftList == null) {
            this.reportLeftList = this.getControl("reportllistap");
        }

        return this.reportLeftList;
    }

    public ReportList getReportList() {
        if (this.reportList == null) {
            this.reportList = this.getControl("reportlistap");
        }

        return this.reportList;
    }

    protected synchronized ReportForm getReportForm() {
        // The root control is taken to be a ReportForm, and the first cast result is kept.
        if (this.reportForm == null) {
            this.reportForm = (ReportForm)this.getRootControl();
        }

        return this.reportForm;
    }

    public void queryRightList(String ctrlId, int rowIndex) {
        // Has no effect when the form has no main report list.
        if (this.getReportList() != null) {
            ReportSelectedRow selectedRow = new ReportSelectedRow();
            selectedRow.setCtrlId(ctrlId);
            selectedRow.setRowIndex(rowIndex);
            this.queryReportList(selectedRow);
        }

    }

    @Override
    protected void release() {
        // Lists and the tree are closed after base release; a failure is only logged at info
        // level, so release itself never throws from this block.
        super.release();

        try {
            if (this.getReportList() != null) {
                this.reportList.close();
            }

            ReportList leftList = this.getLeftList();
            if (leftList != null) {
                leftList.close();
            }

            if (this.getReportTree() != null) {
                this.reportTree.close();
            }
        } catch (Exception ex) {
            log.info(ex.getMessage(), ex);
        }

    }

    private void queryReportList(Object selectedObj) {
        if (this.getReportList() != null) {
            // Submits a task with the parameter cached under the page id, not with the queryParam
            // field; the selected object is a tree node id or a ReportSelectedRow.
            this.reportList.submitTask(this.getReportCache().getReportQueryParam(this.getPageId()), selectedObj);
        }

    }

    public ReportViewPluginProxy getReportViewPluginProxy() {
        return (ReportViewPluginProxy)this.getService(FormViewPluginProxy.class);
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        // The flag is set before the operation runs, so fireQuery and query treat this as a report
        // export and not a no-query export.
        if (StringUtils.equals("exportreport", operationKey)) {
            this.getPageCache().put("DirectExportExcel", "exportreport");
        }

        IReportOperation reportOperation = ReportOperationFactory.getReportOperation(operationKey);
        reportOperation.setReportView(this);
        // A null option from the report operation means the base operation runs without options.
        OperateOption operationOption = reportOperation.invokeOperation(operationKey);
        return operationOption == null ? super.invokeOperation(operationKey) : super.invokeOperation(operationKey, operationOption);
    }

    public ControlFilters getControlFilters() {
        FilterContainer filterContainer = this.getControl("filtercontainerap");
        // While the container's cached values are empty, the result stays null and the build is
        // tried again on the next call.
        if (filterContainer != null && this.controlFilters == null) {
            FilterContainerFilterValues cachedFilterValues = filterContainer.getCachedFilterValues();
            if (!cachedFilterValues.isEmpty()) {
                this.controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(), cachedFilterValues.getOtherFilterValues());
            }
        }

        return this.controlFilters;
    }

    public boolean isLargeData() {
        return this.getReportCache().isLargeData(this.getPageId());
    }

    public void setProgress(int percent) {
        if (this.exportProgress != null) {
            // Reports the percentage together with the main list's total record count.
            this.exportProgress.feedbackProgress(this.getReportList().getTotalRecords(), percent);
        }

    }

    public void setExportProgress(ExportProgress exportProgress) {
        this.exportProgress = exportProgress;
    }

    private void showQueryMessage() {
        // The message is shown once; it is cleared and written back to the cache first, so a
        // repeat call finds it empty.
        ReportQueryParam param = this.getReportCache().getReportQueryParam(this.getPageId());
        String message = param.getMessage();
        if (StringUtils.isNotEmpty(message)) {
            param.setMessage(null);
            this.getReportCache().setReportQueryParam(this.getPageId(), param);
            this.showMessage(message);
        }

    }

    // Asks for confirmation and returns true when another query or export of this report is still running.
    private boolean isHasOtherTaskWithQuery() {
        try {
            String directExportExcel = this.getPageCache().get("DirectExportExcel");
            // A no-query direct export never asks for confirmation.
            if (StringUtils.isNotEmpty(directExportExcel) && !StringUtils.equals(directExportExcel, "exportreport")) {
                return false;
            }

            // The flag is one-shot: it is set by confirmCallBack after the user agrees, and it
            // lets exactly the next check pass.
            if (StringUtils.equals("true", this.getPageCache().get("SecondaryConfirmation"))) {
                this.getPageCache().remove("SecondaryConfirmation");
                return false;
            }

            // A non-blank exception message means the earlier task failed, so the searching and
            // exporting flags are ignored.
            String msg = this.getReportCache().getExcptionMsg(this.getPageId());
            boolean hasOtherQuery = StringUtils.isBlank(msg) && "true".equals(this.getPageCache().get("isReportSearching"));
            ReportList reportList = this.getReportList();
            // If no search flag is set, the concurrency limiter can still report this user as
            // locked for the query scene.
            if (!hasOtherQuery && reportList != null) {
                String sceneCode = reportList.getLimitSceneCode(ReportList.LimitType.QUERY_LIMIT, this.getEntityId());
                hasOtherQuery = this.isLockingUser(sceneCode);
            }

            String queryParamKey;
            // The current parameter is serialized into the page cache under a random UUID, and
            // that key travels as the box's custom value so confirmCallBack can restore it; the
            // key stays empty when there is no parameter.
            if (hasOtherQuery) {
                queryParamKey = "";
                if (this.queryParam != null) {
                    queryParamKey = UUID.randomUUID().toString();
                    this.getPageCache().putBigObject(queryParamKey, this.toSerializedString(this.queryParam));
                }

                this.showConfirm(ResManager.loadKDString("该报表中您已有一条查询任务在进行，确定需要结束该任务并重新开始吗？", "ReportView_11", "bos-form-mvc", new Object[0]), null, MessageBoxOptions.YesNo, null, new ConfirmCallBackListener("ReportSearchCallBack", this), null, queryParamKey);
                return true;
            } else if (StringUtils.isBlank(msg) && "true".equals(this.getPageCache().get("isReportExporting"))) {
                queryParamKey = "";
                if (this.queryParam != null) {
                    queryParamKey = UUID.randomUUID().toString();
                    this.getPageCache().putBigObject(queryParamKey, this.toSerializedString(this.queryParam));
                }

                this.showConfirm(ResManager.loadKDString("已有正在进行的导出任务，开始查询会终止正在进行的导出任务，确认开始？", "ReportView_5", "bos-form-mvc", new Object[0]), null, MessageBoxOptions.YesNo, null, new ConfirmCallBackListener("ReportExportCallBack", this), null, queryParamKey);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            log.warn("hasOtherTaskWithQuery error", e);
            return false;
        }
    }

    private boolean isHasOtherTaskWithExport() {
        try {
            // The same one-shot confirmation flag as in the query check lets the next export
            // through.
            if (StringUtils.equals("true", this.getPageCache().get("SecondaryConfirmation"))) {
                this.getPageCache().remove("SecondaryConfirmation");
                return false;
            } else {
                String msg = this.getReportCache().getExcptionMsg(this.getPageId());
                // A running query or export only raises an error notification here, with no option
                // to override; the limiter check below is the one that offers a restart.
                if (StringUtils.isBlank(msg)) {
                    if ("true".equals(this.getPageCache().get("isReportSearching"))) {
                        this.showErrorNotification(ResManager.loadKDString("已有正在进行的查询任务，请等待查询完成后再进行导出。", "ReportView_6", "bos-form-mvc", new Object[0]));
                        return true;
                    }

                    if ("true".equals(this.getPageCache().get("isReportExporting"))) {
                        this.showErrorNotification(ResManager.loadKDString("已有正在进行的导出任务，请等待导出完成后再进行新的导出。", "ReportView_7", "bos-form-mvc", new Object[0]));
                        return true;
                    }
                }

                ReportList reportList = this.getReportList();
                // With no main list there is no limit scene to check, so export goes ahead.
                if (reportList == null) {
                    return false;
                } else {
                    String sceneCode = reportList.getLimitSceneCode(ReportList.LimitType.EXPORT_LIMIT, this.getEntityId());
                    if (!this.isLockingUser(sceneCode)) {
                        return false;
                    } else {
                        this.showConfirm(ResManager.loadKDString("该报表中您已有一条导出任务在进行，确定需要结束该任务并重新开始吗？", "ReportView_12", "bos-form-mvc", new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener("ReportReExportCallBack", this));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            log.warn("hasOtherTaskWithExport error", e);
            return false;
        }
    }

    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Only a Yes answer acts; No, or an unknown callback id, leaves every flag as it is.
        String callBackId = evt.getCallBackId();
        String queryParamKey = evt.getCustomVaule();
        ReportView currentView;
        Object reportQueryParam;
        if ("ReportSearchCallBack".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
            currentView = (ReportView)evt.getSource();
            // Clearing the search flag and setting SecondaryConfirmation lets the fireQuery below
            // pass the running-task check once.
            currentView.getPageCache().put("isReportSearching", "false");
            currentView.getPageCache().put("SecondaryConfirmation", "true");
            this.getReportCache().clearExceptionMsg(currentView.getPageId());
            if (StringUtils.isNotBlank(queryParamKey)) {
                String queryParamStr = currentView.getPageCache().getBigObject(queryParamKey);
                // The cache entry is removed only when it deserializes to a ReportQueryParam; an
                // empty key or a failed read keeps the current parameter.
                if (StringUtils.isNotBlank(queryParamStr)) {
                    reportQueryParam = this.fromSerializedString(queryParamStr);
                    if (reportQueryParam instanceof ReportQueryParam) {
                        currentView.setQueryParam((ReportQueryParam)reportQueryParam);
                        currentView.getPageCache().removeBigObject(queryParamKey);
                    }
                }
            }

            currentView.fireQuery();
        } else if ("ReportExportCallBack".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
            currentView = (ReportView)evt.getSource();
            // isStopExport tells the running export to stop; saveChanges writes the flags out now,
            // so that export can see them.
            currentView.getPageCache().put("isStopExport", "true");
            currentView.getPageCache().put("isReportExporting", "false");
            currentView.getPageCache().put("SecondaryConfirmation", "true");
            currentView.getPageCache().saveChanges();
            if (StringUtils.isNotBlank(queryParamKey)) {
                String queryParamStr = currentView.getPageCache().getBigObject(queryParamKey);
                if (StringUtils.isNotBlank(queryParamStr)) {
                    reportQueryParam = this.fromSerializedString(queryParamStr);
                    if (reportQueryParam instanceof ReportQueryParam) {
                        currentView.setQueryParam((ReportQueryParam)reportQueryParam);
                        currentView.getPageCache().removeBigObject(queryParamKey);
                    }
                }
            }

            this.getReportCache().clearExceptionMsg(currentView.getPageId());
            currentView.fireQuery();
        } else if ("ReportReExportCallBack".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
            // Clears the exporting flag and sets one-shot confirmation, so exportExcel passes its
            // check and starts a new export.
            currentView = (ReportView)evt.getSource();
            currentView.getPageCache().put("isReportExporting", "false");
            currentView.getPageCache().put("SecondaryConfirmation", "true");
            currentView.getPageCache().saveChanges();
            this.getReportCache().clearExceptionMsg(currentView.getPageId());
            currentView.exportExcel();
        }

    }

    private void loadUserConfig(List<Control> controls) {
        try {
            // The context variable lets the page-size load be skipped entirely once it is set to
            // true.
            Object hasLoadUserConfig = this.getModel().getContextVariable("report_hasLoadUserConfig");
            if (hasLoadUserConfig instanceof Boolean && (Boolean)hasLoadUserConfig) {
                return;
            }

            // Walks containers recursively; only paged report lists are changed.
            for (Control control : controls) {
                if (control instanceof ReportList) {
                    ReportList reportList = (ReportList)control;
                    try (EntityTraceSpan span = EntityTracer.create("ReportView", "loadUserConfig")) {
                        if (span.isRealtime()) {
                            span.addLocaleTag("splitPage", reportList.isSplitPage());
                        }

                        if (reportList.isSplitPage()) {
                            // Example: entity "e1" and list "reportlistap" give key
                            // "e1_reportlistap__report_userconfig", with a double underscore
                            // because the suffix starts with one.
                            String key = String.format("%s_%s_%s", this.getEntityId(), reportList.getKey(), "_report_userconfig");
                            String currUserSetting = this.getModel().getCurrUserSetting(key);
                            int pageRow = reportList.getPageRow();
                            if (currUserSetting != null) {
                                Map setting = SerializationUtils.fromJsonString(currUserSetting, Map.class);
                                if (!CollectionUtils.isEmpty(setting)) {
                                    Object pageRowsObj = setting.get("pageRows");
                                    // Only a positive Integer under pageRows overrides the list's
                                    // own page size; anything else keeps the default.
                                    if (pageRowsObj instanceof Integer && (Integer)pageRowsObj > 0) {
                                        pageRow = (Integer)pageRowsObj;
                                    }
                                }
                            }

                            if (span.isRealtime()) {
                                span.addLocaleTag("pageRowsObj", pageRow);
                            }

                            reportList.getEntryState().setPageRows(pageRow);
                        }
                    }
                } else if (control instanceof Container) {
                    this.loadUserConfig(((Container)control).getItems());
                }
            }
        } catch (Exception e) {
            // A failure stops the walk and is only logged, so updateView still completes.
            log.warn("加载报表用户设置分页数异常", e);
        }

    }

    private boolean isLockingUser(String sceneCode) {
        // Only scenes limited to one task per user are checked against the limiter; a missing
        // scene counts as not locked.
        ConcurrentScene scene = ConcurrentSceneManager.getScene(sceneCode);
        if (scene != null && scene.isSingleUserLimit1()) {
            return ConcurrencyLimiter.isLockingUser(sceneCode, this.getEntityId());
        } else {
            return false;
        }
    }

    private String toSerializedString(Object obj) {
        // Uses Java serialization encoded as Base64; any failure returns an empty string, which
        // confirmCallBack skips because of its blank check.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             ObjectOutputStream os = new ObjectOutputStream(out)) {
            os.writeObject(obj);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            log.warn("序列化报错", e);
            return "";
        }
    }

    private Object fromSerializedString(String s) {
        // Returns null on any decoding or read failure, and the instanceof check in
        // confirmCallBack then leaves the parameter unchanged.
        try (ByteArrayInputStream in = new ByteArrayInputStream(Base64.getDecoder().decode(s));
             ObjectInputStream is = new ObjectInputStream(in)) {
            return is.readObject();
        } catch (Exception e) {
            log.warn("反序列化报错", e);
            return null;
        }
    }
}
