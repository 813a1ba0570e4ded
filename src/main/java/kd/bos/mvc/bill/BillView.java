/*
 * Extends the generic form view with bill behaviour: loading a bill by primary key, refreshing the
 * page, and running operations with extra options. A refresh also locks the main organization
 * field, applies field permissions and adapts the layout. After an operation that saves at least
 * one record, updateViewStatus maps the bill status field to a BillOperationStatus and pushes it
 * to the client. It then reapplies layout and organization locking. Closing runs a plugin event
 * and an unsaved-changes confirm dialog, whose callback finishes the close; onClose then drops
 * temporary attachments and releases mutex locks. Field-permission restrictions are stored per
 * page in the page cache, so each refresh first undoes the previous set before applying the new
 * one.
 */
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BillLayoutScheme;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.IBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.IUpdateView;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentFieldModelProxy;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormDefValueProvider;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.UpdateViewService;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * The view is its own IConfirmCallBack, so the unsaved-changes dialog raised in close is answered
 * by confirmCallBack on the same kind of view.
 */
@KSObject
@SdkPublic
public class BillView extends FormView implements IBillView, IConfirmCallBack {

    /** 用于追踪执行链路 **/
    private static final String SPAN_TYPE_NAME = "formview";
    /**
     * Trace span type used by the layout methods (updateBillLayout and loadPageLayout).
     */
    private static final String SPAN_TYPE_BILLLAYOUT = "billlayout";
    /**
     * Trace span type used only by invokeOperation, so operation spans can be told apart from
     * ordinary view spans.
     */
    private static final String SPAN_TYPE_OPERATE = "operate";

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_FORM_MVC = "bos-form-mvc";
    /**
     * Page cache key prefix; the current pageId is appended, so each page keeps its own list of
     * fields made read-only by field permissions.
     */
    private static final String CAN_NOT_WRITE_FIELD = "canNotWriteField";
    /**
     * Policy name sent with the setVisible and setEnable client actions that come from field
     * permissions.
     */
    private static final String FIELD_PERMISSION = "FieldPermission";
    /**
     * Page cache key prefix, with pageId appended, for the fields hidden by field permissions on
     * the last refresh.
     */
    private static final String CAN_NOT_READ_FIELDS = "canNotReadFields";
    /**
     * Model context variable that invokeOperation sets only while refreshing after a delete;
     * lockMainOrgField checks it to suppress the "enter organization first" tip.
     */
    private static final String DELETE_REFRESH_FLAG = "BillView.afterDelete";

    private static final Log log = LogFactory.getLog(BillView.class);

    /**
     * 根据单据Id加载数据，加载完成（EndInit）后刷新视图
     *
     * @param pkValue 单据数据Id
     */
    @KSMethod
    public void load(Object pkValue) {
        // The primary key is added to the span as text, so a null key is recorded as the string
        // "null".
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.load")) {
            span.addTag("pkValue", String.valueOf(pkValue));

            // 加载单据数据
            IBillModel model = (IBillModel) this.getModel();
            // setPKValue and load run between beginInit and endInit. The plugins' afterLoadData
            // event also fires before endInit, so values plugins set there are part of the same
            // initialisation.
            model.beginInit();
            model.setPKValue(pkValue);
            model.load(pkValue);

            // fireAfterLoadData exists only on BillViewPluginProxy, so any other registered proxy
            // type skips the event.
            FormViewPluginProxy pluginProxy = this.getService(FormViewPluginProxy.class);
            if (pluginProxy instanceof BillViewPluginProxy) {
                ((BillViewPluginProxy) pluginProxy).fireAfterLoadData(new EventObject(this));
            }

            // 加载完成
            model.endInit();

            // The page is refreshed only after endInit, so the client receives the data as it
            // stands after plugin adjustments.
            this.updateView();
        }
    }

    /**
     * 自定义更新视图方法
     */
    @KSMethod
    @Override
    public void updateView() {
        // The order is fixed: the main-org enable state is queued first, then the base refresh
        // runs, then field-permission restrictions, and the bill layout is adjusted last.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.updateView")) {
            // 锁定主业务组织
            this.lockMainOrgField();

            super.updateView();

            // 根据字段权限信息初始化字段
            this.initFieldsWithPermission();

            this.updateBillLayout();
        }
    }

    // 锁定主业务组织
    private void lockMainOrgField() {
        // Entities without a main organization key, or whose key resolves to no property, are left
        // untouched.
        String mainOrg = this.getModel().getDataEntityType().getMainOrg();
        if (StringUtils.isBlank(mainOrg)) {
            return;
        }
        MainOrgProp orgProp = (MainOrgProp) this.getModel().getProperty(mainOrg);
        if (orgProp == null) {
            return;
        }

        // A bill loaded from the database gets its organization field disabled; a new bill keeps
        // it enabled and may get a prompt tip.
        boolean fromDatabase = this.getModel().getDataEntity().getDataEntityState().getFromDatabase();
        if (fromDatabase) {
            this.setEnable(false, mainOrg);
        } else {
            this.setEnable(true, mainOrg);

            Object orgValue = this.getModel().getValue(mainOrg);
            // The tip is shown only for a new bill with an empty organization, and not during the
            // refresh that follows a delete, when the flag is present as a Boolean.
            boolean inDeleteRefresh = this.getModel().getContextVariable(DELETE_REFRESH_FLAG) instanceof Boolean;
            if (orgValue == null && !inDeleteRefresh) {

                // Builds an informational, unsuccessful tip on the organization field, whose text
                // is formatted with the property's display name.
                FieldTip orgTip = new FieldTip();
                orgTip.setFieldKey(mainOrg);
                orgTip.setLevel(FieldTip.FieldTipsLevel.Info);
                orgTip.setSuccess(false);
                orgTip.setTipsType(FieldTip.FieldTipsTypes.others);
                orgTip.setTip(String.format(
                    ResManager.loadKDString("请先录入%s", "BillView_3", BOS_FORM_MVC, new Object[0]),
                    orgProp.getDisplayName().toString()));
                // The DeleteRule with action isChange, listing only the organization field,
                // attaches a removal condition tied to that one field.
                DeleteRule deleteRule = new DeleteRule();
                deleteRule.setAction("isChange");
                List<String> fields = new ArrayList<>(1);
                fields.add(mainOrg);
                deleteRule.setFields(fields);
                orgTip.setDeleteRule(deleteRule);
                this.showFieldTip(orgTip);
            }
        }
    }

    /**
     * Get the form operation according to the operation key.<br/>
     * 根据操作Key获取表单单据操作
     *
     * @param operationKey string key, operation identifications 操作Key
     * @return {@link FormOperate} Form operation {@link FormOperate}
     */
    @Override
    protected FormOperate getOperation(String operationKey) {
        // The base operation is kept, and only its permission entity is replaced when the show
        // parameter carries a non-blank one.
        FormOperate operate = super.getOperation(operationKey);

        BillShowParameter billShowParameter = (BillShowParameter) this.getFormShowParameter();
        if (StringUtils.isNotBlank(billShowParameter.getPermissionEntityId())) {
            operate.setPermissionEntityId(billShowParameter.getPermissionEntityId());
        }

        return operate;
    }

    /**
     * 根据操作Key调用单据操作
     *
     * @param operationKey 操作标识
     * @param operateOption operation options {@link OperateOption} 操作参数
     * @return operation result {@link OperationResult} 操作结果
     */
    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption operateOption) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "BillView.invokeOperation",
            EntityTraceHint.getHintLinkAPM())) {
            span.addTag("operationKey", operationKey);

            // A null option is replaced by a fresh one, so the variables below can always be set.
            if (operateOption == null) {
                operateOption = OperateOption.create();
            }

            // When this page holds both mutex cache keys (see isMutexByThisPage), the operation is
            // told isStrict=false.
            if (this.isMutexByThisPage()) {
                operateOption.setVariableValue("isStrict", "false");
            }

            // 操作时检测数据版本号是否一致
            if (!operateOption.containsVariable("bos_checkFormDataVersion")) {
                operateOption.setVariableValue("bos_checkFormDataVersion", "true");
            }

            if (!operateOption.containsVariable("bos_fromFormViewOp")) {
                operateOption.setVariableValue("bos_fromFormViewOp", "true");
            }

            // 传递路由Key与归档Key
            BillShowParameter billShowParameter = (BillShowParameter) this.getFormShowParameter();
            // ArchiveKey is copied together with routeKey, and only when a non-empty route key
            // exists.
            if (StringUtils.isNotEmpty(billShowParameter.getRouteKey())) {
                operateOption.setVariableValue("routeKey", billShowParameter.getRouteKey());
                operateOption.setVariableValue("ArchiveKey", billShowParameter.getArchiveKey());
            }

            span.addTag("formId", billShowParameter.getFormId());

            // The operation is resolved before invoking it, only to read its type afterwards; a
            // null operation counts as not a delete.
            FormOperate op = this.getOperation(operationKey);
            OperationResult operationResult = super.invokeOperation(operationKey, operateOption);
            // The view refreshes on full success or partial success. Example: a batch of 3 where 1
            // record is saved gives isSuccess false but one success pk id, so updateViewStatus
            // still runs.
            if (operationResult != null
                && (operationResult.isSuccess() || !operationResult.getSuccessPkIds().isEmpty())) {
                boolean inDeleteOp = op != null && "delete".equals(op.getType());
                // The delete flag is set just before updateViewStatus and removed right after, so
                // only that refresh sees it through lockMainOrgField.
                if (inDeleteOp) {
                    this.getModel().putContextVariable(DELETE_REFRESH_FLAG, true);
                }
                this.updateViewStatus();
                if (inDeleteOp) {
                    this.getModel().removeContextVariable(DELETE_REFRESH_FLAG);
                }
            }

            return operationResult;
        }
    }

    /**
     * Chooses between two layout mechanisms. With bill-type layout it delegates to
     * BillTypeApHelper and never reaches the scheme path; otherwise it applies a layout scheme
     * through BillLayoutScheme.
     */
    private void updateBillLayout() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLLAYOUT, "BillView.updateBillLayout",
            EntityTraceHint.getHintLinkAPM())) {

            if (LayoutControlInfo.isBillTypeLayout()) {
                // A missing disableBillType custom parameter counts as false.
                boolean disableBillType =
                    formShowParameter.getCustomParam("disableBillType") == null ? false
                        : (Boolean) formShowParameter.getCustomParam("disableBillType");
                if (disableBillType) {
                    return;
                }
                // 适配单据类型布局
                BillEntityType dt = (BillEntityType) this.getModel().getDataEntityType();
                String billTypeKey = dt.getBillType();
                // When the entity has a bill type field, the bill type value stored on the current
                // data is used together with the current bill status.
                if (StringUtils.isNotBlank(billTypeKey)) {
                    DynamicObject billTypeObj = (DynamicObject) this.getModel().getValue(billTypeKey);

                    BillShowParameter showParameter = (BillShowParameter) this.getFormShowParameter();
                    BillTypeApHelper.updateViewByBillType(billTypeObj, showParameter.getBillStatus(), this);
                }

                return;
            }

            // Mobile show parameters and parameters with layout schemes disabled skip scheme
            // layout entirely.
            if (this.formShowParameter instanceof MobileBillShowParameter
                || ((BillShowParameter) this.formShowParameter).isDisableLayoutScheme()) {
                return;
            }

            Long schemeId = ((BillShowParameter) this.formShowParameter).getLayoutSchemeId();
            BillLayoutScheme bls = this.getLayoutScheme();
            // An explicit scheme id wins. A null or 0 id falls back to the assigned scheme, but
            // only when an assignment exists and KD_LAYOUT_ORIGINALFORMID is set. Example: id 0,
            // assignment id 42, original form id present → updateBillLayout(this, 42).
            if (schemeId == null || schemeId == 0L) {
                BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
                if (blsa == null) {
                    return;
                }
                String originalFormId = (String) this.formShowParameter.getCustomParam("KD_LAYOUT_ORIGINALFORMID");
                if (StringUtils.isBlank(originalFormId)) {
                    return;
                }
                schemeId = blsa.getId();
            }

            bls.updateBillLayout(this, schemeId);

            // The detailed layout log line is written only when layout logging is switched on.
            if (LayoutControlInfo.isOutLog()) {
                log.info(String.format(
                    "layoutlog - BillView.loadPageLayout().schemeId:%s, layoutNumber:%s, orgid:%s, billtype:%s",
                    schemeId, bls.getLayoutNumber(), bls.getLayoutValue().getOrgId(),
                    bls.getLayoutValue().getBillTypeId()));
            }
        }
    }

    /**
     * Decides whether closing must warn about unsaved changes. VIEW status or VIEW bill status
     * never warns. A bill in SUBMIT or AUDIT warns only if that state has fields enabled in
     * metadata. Example: SUBMIT with an empty "submit" list returns false without checking the
     * data.
     */
    private boolean checkDataChanged(BeforeClosedEvent e) {
        BillShowParameter showParameter = (BillShowParameter) this.getFormShowParameter();
        if (showParameter.getStatus() != OperationStatus.VIEW
            && showParameter.getBillStatus() != BillOperationStatus.VIEW) {

            if (showParameter.getStatus() == OperationStatus.EDIT
                || showParameter.getBillStatus() == BillOperationStatus.SUBMIT
                || showParameter.getBillStatus() == BillOperationStatus.AUDIT) {
                Map<String, List<String>> enabledControlsMap =
                    EntityMetadataCache.getEnabledControlsMap(showParameter.getFormId());
                if (showParameter.getBillStatus() == BillOperationStatus.SUBMIT) {
                    List<String> submitEnabledFields = enabledControlsMap.get("submit");
                    if (submitEnabledFields == null || submitEnabledFields.isEmpty()) {
                        return false;
                    }
                } else if (showParameter.getBillStatus() == BillOperationStatus.AUDIT) {
                    List<String> auditEnabledFields = enabledControlsMap.get("audit");
                    if (auditEnabledFields == null || auditEnabledFields.isEmpty()) {
                        return false;
                    }
                }
            }

            // The skipNoField choice is mirrored into a context variable before getDataChanged
            // reads it, and is removed otherwise, so a value from an earlier close attempt does
            // not linger.
            if (e.isSkipNoField()) {
                this.getModel().putContextVariable("bos_datachanged_skipnofield", true);
            } else {
                this.getModel().removeContextVariable("bos_datachanged_skipnofield");
            }

            // Both a changed flag and a non-blank change description are required, so a change
            // with no description does not trigger the dialog.
            return this.getModel().getDataChanged()
                && StringUtils.isNotBlank(this.getModel().getChangeDesc());
        } else {
            return false;
        }
    }

    /**
     * 关闭表单前检查是否有编辑信息未保存，提示用户保存，不保存再退出。 <br/>
     * Check whether the edit information has been saved and remind the user before closing.
     */
    @KSMethod
    @Override
    public void close() {
        // Runs the close checks in order: unloaded data or changed runtime metadata close at once;
        // a plugin may cancel; unsaved changes ask for confirmation; otherwise onClose runs.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.close")) {

            if (!this.getModel().isDataLoaded()) {
                // 未加载数据不检查
                onClose();
                return;
            }
            if (this.getFormShowParameter().isRuntimeMetaChanged()) {
                // 运行时元数据不一致时直接退出
                onClose();
                return;
            }

            // Plugins can cancel the close or turn off the change check through the
            // BeforeClosedEvent before any data is inspected.
            BeforeClosedEvent e = new BeforeClosedEvent(this);
            this.getPluginProxy().fireBeforeClosed(e);
            if (e.isCancel()) {
                return;
            }

            IDataModel model = this.getModel();
            try {
                // When the dialog is shown the method returns without closing; the close then
                // finishes in confirmCallBack under callback id "continue_close".
                if (e.isCheckDataChange() && this.checkDataChanged(e)) {
                    ConfirmCallBackListener confirmCallBacks =
                        new ConfirmCallBackListener("continue_close", this);
                    Map<Integer, String> btnNameMaps = new HashMap<>();
                    // Button labels are keyed by MessageBoxResult values: Cancel reads as back to
                    // editing, Yes as exit without saving.
                    btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                        ResManager.loadKDString("返回编辑", "BillView_0", BOS_FORM_MVC, new Object[0]));
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                        ResManager.loadKDString("直接退出", "BillView_1", BOS_FORM_MVC, new Object[0]));
                    MessageBoxOptions options = MessageBoxOptions.OKCancel;

                    String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？",
                        "BillView_2", BOS_FORM_MVC, new Object[0]) + "\r\n"
                        + ResManager.loadKDString("若不保存，将丢失这些更改。", "BillView_4", BOS_FORM_MVC, new Object[0]);
                    // The regex matches a literal backslash-r-backslash-n sequence in the loaded
                    // text and turns it into a real line break.
                    msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
                    this.showConfirm(msg, model.getChangeDesc(), options,
                        ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
                    return;
                }
            } catch (KDException error) {
                // A bos.pageCacheInvalid error from the change check is swallowed and the close
                // goes on to onClose; any other KDException is rethrown.
                if ("bos.pageCacheInvalid".equals(error.getErrorCode().getCode())) {
                }
                // 缓存不存在，直接退出
                else {
                    throw error;
                }
            }

            // The same error code is swallowed during onClose itself, so a page whose cache is
            // gone still closes quietly.
            try {
                this.onClose();
            } catch (KDException error) {
                if ("bos.pageCacheInvalid".equals(error.getErrorCode().getCode())) {
                }
                // 缓存不存在，直接退出
                else {
                    throw error;
                }
            }
        }
    }

    /**
     * Temporary attachments for this page are removed only when the form's entity has an
     * attachment property, as reported by the attachment service.
     */
    private void removeAttachmentField(IFormView view) {
        String formId = view.getModel().getDataEntityType().getName();
        String pageId = view.getPageId();

        IAttachmentFieldModelProxy attachmentFieldModel =
            ServiceFactory.getService(IAttachmentFieldModelProxy.class);
        if (attachmentFieldModel.checkIfHasAttProp(formId)) {
            attachmentFieldModel.removeTempAttachments(pageId);
        }
    }

    @Override
    protected void onClose() {
        // The base close runs first, then the page's temporary attachments are dropped, then the
        // mutex held by this view is released.
        super.onClose();

        // 表单含附件字段时清除本页面的临时附件
        removeAttachmentField(this);

        MutexHelper.release(this);

        if (MutexHelper.isOpenIntentLocks()) {
            IPageCache pageCache = this.getPageCache();
            // The intent key is found in two steps: HMUTEX_OBJ_ID gives the object id, and
            // INTENTKEY_ plus that id gives the key passed to releaseIntent.
            String intentKey = pageCache.get("INTENTKEY_" + pageCache.get("HMUTEX_OBJ_ID"));
            MutexHelper.releaseIntent(this, intentKey, null);
        }
    }

    /**
     * Only a Yes answer closes the view, through the event source cast to BillView; any other
     * answer leaves the form open for editing.
     */
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.confirmCallBack")) {
            BillView formView = (BillView) evt.getSource();
            if (evt.getResult() == MessageBoxResult.Yes) {
                formView.onClose();
            }
        }
    }

    /**
     * 创建单据视图的控制器
     *
     * @return {@link FormController} 单据控制类
     */
    @Override
    protected FormController createFormController() {
        // Bill pages use BillController instead of the generic form controller.
        return new BillController(this);
    }

    /**
     * 创建单据视图的数据模型
     *
     * @return {@link FormDataModel} 从表单扩展的方法，用于实现创建表单数据模型 返回 FormDataModel
     */
    @Override
    protected FormDataModel createDataModel() {
        // The model is created with this fixed permission item string and the show parameter's app
        // id.
        String permissionItem = "47150e89000000ac";
        Object mainOrgId = this.getFormShowParameter().getCustomParam("mainOrgId");

        BillModel model = new BillModel(this.getEntityId(), this.getPageId(), this.services,
            this.getFormShowParameter().getAppId(), permissionItem);
        if (mainOrgId != null) {
            // A mainOrgId custom parameter is stored under the entity's main-org key as a context
            // variable on the new model.
            model.putContextVariable(model.getDataEntityType().getMainOrg(), mainOrgId);
        }

        return model;
    }

    /**
     * 创建插件代理
     *
     * @return BillViewPluginProxy
     */
    @Override
    protected FormViewPluginProxy createPluginProxy() {
        // Returns the proxy type that load relies on to fire afterLoadData.
        return new BillViewPluginProxy();
    }

    /**
     * 设置单据状态
     *
     * @param value BillOperationStatus
     */
    @KSMethod
    public void setBillStatus(BillOperationStatus value) {
        // Any pending setFormStatus action is removed before the new one is added, so one response
        // carries only the latest status.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.setBillStatus")) {
            span.addTag("value", String.valueOf(value));

            IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
            clientViewProxy.removeAction("setFormStatus");
            clientViewProxy.addAction("setFormStatus", value.getValue());
        }
    }

    /**
     * 取首个主键对应的编码
     *
     * @param ids 主键列表
     * @return 主键与编码的映射
     */
    protected HashMap<Object, Object> getNumberById(List<Object> ids) {
        // Only the first id is mapped. Its value is read from the currently loaded data, not
        // looked up by id, and for entities that are neither basedata nor bill the id maps to
        // itself. Example: ids [1001, 1002] on a bill whose bill-number field holds "SO-01" gives
        // {1001="SO-01"}.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (ids.isEmpty()) {
            return map;
        }
        MainEntityType et = this.getModel().getDataEntityType();
        String numberPropName = "";
        if (et instanceof BasedataEntityType) {
            numberPropName = ((BasedataEntityType) et).getNumberProperty();
            String number = (String) this.getModel().getValue(numberPropName);
            map.put(ids.get(0), number);
        } else if (et instanceof BillEntityType) {
            numberPropName = ((BillEntityType) et).getBillNo();
            String number = (String) this.getModel().getValue(numberPropName);
            map.put(ids.get(0), number);
        } else {
            map.put(ids.get(0), ids.get(0));
        }
        return map;
    }

    /**
     * 根据字段权限初始化当前表单的控件
     */
    private void initFieldsWithPermission() {
        // First restores visibility and enable state for the fields stored under this page's cache
        // keys by the previous refresh, and removes those keys. New restrictions are then computed
        // for the current user.
        IPageCache cache = this.getService(IPageCache.class);

        String pageId = this.getPageId();
        if (cache.get(CAN_NOT_READ_FIELDS + pageId) != null) {
            Set<String> oldCanNotReadFields = SerializationUtils
                .fromJsonString(cache.get(CAN_NOT_READ_FIELDS + pageId), Set.class);
            for (String oldCanNotReadField : oldCanNotReadFields) {
                this.setVisible(FIELD_PERMISSION,Boolean.TRUE,
                    oldCanNotReadField);
            }
            cache.remove(CAN_NOT_READ_FIELDS + pageId);
        }

        if (cache.get(CAN_NOT_WRITE_FIELD + pageId) != null) {
            Set<String> oldCanNotWriteFields = SerializationUtils
                .fromJsonString(cache.get(CAN_NOT_WRITE_FIELD + pageId), Set.class);
            for (String oldCanNotWriteField : oldCanNotWriteFields) {
                this.setEnable(FIELD_PERMISSION,Boolean.TRUE,
                    oldCanNotWriteField);
            }
            cache.remove(CAN_NOT_WRITE_FIELD + pageId);
        }

        // The request user id must be numeric; it is parsed to long for the permission service.
        long userId = Long.parseLong(RequestContext.get().getUserId());

        String mainOrg = this.getModel().getDataEntityType().getMainOrg();

        PermissionService permissionService =
            ServiceFactory.getService(PermissionService.class);

        EntityType entityType = EntityMetadataCache.getDataEntityType(this.getEntityId());
        FieldControlRules fieldControlRules =
            permissionService.getFieldControlRules(userId, this.getFormShowParameter().getCheckRightAppId(), entityType.getName());
        // No field rules for this user, app and entity means nothing is restricted; earlier
        // restrictions were already undone above.
        if (fieldControlRules == null) {
            return;
        }

        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(this.getEntityId());
        // A missing entity type or permission control type gives empty strings for dimension and
        // data dimension field.
        PermissionControlType permissionControlType =
            null == dataEntityType ? null : dataEntityType.getPermissionControlType();

        String dimension = null == permissionControlType ? "" : permissionControlType.getDimension();

        String dataDimensionField =
            null == permissionControlType ? "" : permissionControlType.getDataDimensionField();

        DynamicObject dyn = this.getModel().getDataEntity();
        // A one-row collection holding only the current data entity is sent, so the returned map
        // is keyed by that row's pk as a string.
        DynamicObjectCollection doc = new DynamicObjectCollection();
        doc.add(dyn);
        FieldControlRules2RuleReq req = new FieldControlRules2RuleReq(doc, fieldControlRules,
            mainOrg, dimension, dataDimensionField);
        PermRes<Map<String, FieldControlRule>> fieldControlRuleMapPermRes =
            permissionService.fieldControlRules2RuleMap(req);

        Map<String, FieldControlRule> fieldControlRuleMap = fieldControlRuleMapPermRes.getData();
        if (null == fieldControlRuleMap || fieldControlRuleMap.isEmpty()) {
            return;
        }
        // 此时fieldControlRuleMap中只有一条数据
        if (null != fieldControlRuleMap.get(String.valueOf(dyn.getPkValue()))) {
            FieldControlRule frule = fieldControlRuleMap.get(String.valueOf(dyn.getPkValue()));
            Set<String> lstCanNotReadFields = frule.getCanNotReadFields();
            Set<String> lstCanNotWriteFields = frule.getCanNotWriteFields();
            // 标识key中含有“.” 分录或者属于基础资料中的字段
            this.getBasedataPropKeyByFieldKey(lstCanNotReadFields);
            this.getBasedataPropKeyByFieldKey(lstCanNotWriteFields);
            for (String canNotReadField : lstCanNotReadFields) {
                this.setVisible(FIELD_PERMISSION,Boolean.FALSE,
                    canNotReadField);
            }
            for (String canNotWriteField : lstCanNotWriteFields) {
                this.setEnable(FIELD_PERMISSION,Boolean.FALSE,
                    canNotWriteField);
            }
            // The applied sets are stored as JSON under page-specific keys, so the next refresh
            // can undo them at the start of this method.
            cache.put(CAN_NOT_READ_FIELDS + pageId,
                SerializationUtils.toJsonString(lstCanNotReadFields));
            cache.put(CAN_NOT_WRITE_FIELD + pageId,
                SerializationUtils.toJsonString(lstCanNotWriteFields));
            // 隐藏折叠区域中无权限的字段
            this.hideContainerCollapseFields(lstCanNotReadFields);
        }
    }

    /**
     * For each container among getControls whose collapse fields share at least one key with
     * canNotReadFields, the whole unreadable list is passed to setCollapseFieldsVisible. Example:
     * collapse fields [a, b] with unreadable {b, x} passes [b, x].
     */
    private void hideContainerCollapseFields(Set<String> canNotReadFields) {
        if (canNotReadFields == null || canNotReadFields.isEmpty()) {
            return;
        }

        List<Control> allControls = getControls();
        List<String> canNotReadFieldList = new ArrayList<>(canNotReadFields);
        for (Control ctrl : allControls) {
            if (!(ctrl instanceof Container)) {
                continue;
            }

            Container container = (Container) ctrl;
            List<String> collapseFields = container.getCollapseFields();
            if (collapseFields == null || collapseFields.isEmpty()) {
                continue;
            }

            if (!Collections.disjoint(canNotReadFields, collapseFields)) {
                // 当要隐藏字段和折叠内字段有交集，隐藏折叠内的且要隐藏字段
                container.setCollapseFieldsVisible(null, canNotReadFieldList);
            }
        }
    }

    /**
     * Mutates the passed set. For each BasedataPropEdit whose "refBasedataProp.refDisplayProp" key
     * is listed, the control's own key is added and the dotted key is removed after the loop. A
     * listed whole basedata property also adds the control key. Example: {"customer.name"} with
     * control "custname" referencing customer.name becomes {"custname"}.
     */
    private void getBasedataPropKeyByFieldKey(Set<String> fields) {
        if (fields == null || fields.isEmpty()) {
            return;
        }

        List<Control> allControls = getControls();

        Set<String> basedataPropSet = new HashSet<>(16);

        for (Control ctrl : allControls) {
            // 获取所有基础资料属性的控件
            if (!(ctrl instanceof BasedataPropEdit)) {
                continue;
            }

            BasedataPropEdit basedataPropEdit = (BasedataPropEdit) ctrl;

            // 控件关联的基础资料的字段
            String key = basedataPropEdit.getRefBasedataProp() + "."
                + basedataPropEdit.getRefDisplayProp();
            if (fields.contains(key)) {
                fields.add(basedataPropEdit.getKey());
                basedataPropSet.add(key);
            }
            if (fields.contains(basedataPropEdit.getRefBasedataProp())) {
                fields.add(basedataPropEdit.getKey());
            }
        }

        // Dotted keys are removed only after the loop, so every control referencing the same
        // dotted key can still match it.
        if (!CollectionUtils.isEmpty(basedataPropSet)) {
            fields.removeAll(basedataPropSet);
        }
    }

    /**
     * Combines the cached controls with the root control's item list; a control present in both
     * appears twice.
     */
    private List<Control> getControls() {
        List<Control> allControls = new ArrayList<>();

        if (cacheControls != null && !cacheControls.isEmpty()) {
            allControls.addAll(cacheControls.values());
        }

        FormRoot root = getRootControl();
        List<Control> rootControls = root.getItems();
        if (rootControls != null) {
            allControls.addAll(rootControls);
        }

        return allControls;
    }

    /**
     * 设置可见属性
     *
     * @param policy
     * @param value
     * @param ctlKeys
     */

    private void setVisible(String policy, Boolean value, String... ctlKeys) {
        // Entry fields are handled one by one through setVisible4EntryField. Every other key,
        // including keys with no control, is sent in one client setVisible action tagged with the
        // policy.
        List<String> list = new ArrayList<>();
        for (String ctlKey : ctlKeys) {
            Control ctl = this.getControl(ctlKey);
            if (ctl instanceof FieldEdit) {
                if (((FieldEdit) ctl).getProperty().getParent() instanceof EntryType) {
                    this.setVisible4EntryField(value, ctlKey, (FieldEdit) ctl);
                } else {
                    list.add(ctlKey);
                }
                ctl.getView().getRootControl();
            } else {
                list.add(ctlKey);
            }
        }

        // update control visible state to client
        Map<String, Object> visibleMap = new HashMap<>();
        visibleMap.put("policy", policy);
        visibleMap.put("visible", value);
        visibleMap.put("keys", list.toArray());
        this.getClientProxy().addAction("setVisible", visibleMap);
    }

    private void setVisible4EntryField(Boolean value, String ctlKey, FieldEdit ctl) {
        EntryType entryType = (EntryType) ctl.getProperty().getParent();
        Control control = this.getControl(entryType.getName());

        // In a card entry the child is toggled through setChildVisible with row argument -1; in
        // other entries the field's own setVisible is called with an empty policy.
        if (control instanceof CardEntry) {
            ((CardEntry) control).setChildVisible(value, -1, new String[] { ctlKey });
        } else {
            ctl.setVisible("", value);
        }
    }

    /**
     * 设置控件enable
     *
     * @param ctlKeys
     */

    private void setEnable(String policy, Boolean value, String... ctlKeys) {
        // Same split as setVisible: entry fields call FieldEdit.setEnable with an empty policy and
        // -1, and all other keys go into one client setEnable action.
        List<String> list = new ArrayList<>();
        for (String ctlKey : ctlKeys) {
            Control ctl = this.getControl(ctlKey);
            if (ctl instanceof FieldEdit) {
                if (((FieldEdit) ctl).getProperty().getParent() instanceof EntryType) {
                    ((FieldEdit) ctl).setEnable("", value, -1);
                } else {
                    list.add(ctlKey);
                }
                ctl.getView().getRootControl();
            } else {
                list.add(ctlKey);
            }
        }

        // update control enable state to client
        Map<String, Object> enableMap = new HashMap<>();
        enableMap.put("policy", policy);
        enableMap.put("enable", value);
        enableMap.put("keys", list.toArray());
        this.getClientProxy().addAction("setEnable", enableMap);
    }

    /**
     * Returns -1 when the org value is null or of another type. A DynamicObject yields its pk
     * parsed as long, and a Long is used as is.
     */
    private long getMainOrgId(String mainOrg) {
        DynamicObject obj = this.getModel().getDataEntity();
        long orgId = -1;
        Object orgObj = obj.get(mainOrg);
        if (orgObj == null) {
            return orgId;
        }
        if (orgObj instanceof DynamicObject) {
            orgId = Long.parseLong(String.valueOf(((DynamicObject) orgObj).getPkValue()));
        } else if (orgObj instanceof Long) {
            orgId = (Long) orgObj;
        }
        return orgId;
    }

    /**
     * Derives the bill status. VIEW open status gives VIEW; otherwise "A" gives EDIT if loaded
     * from the database and ADDNEW if not, "B" gives SUBMIT and "C" gives AUDIT. Example: value
     * "A" on a new record sends ADDNEW. Other values send nothing.
     */
    public void updateViewStatus() {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.updateViewStatus")) {

            String billStatus = ((BillEntityType) this.getModel().getDataEntityType()).getBillStatus();
            if (StringUtils.isBlank(billStatus)) {
                return;
            }

            if (this.getModel().getProperty(billStatus) != null) {
                BillOperationStatus curOptStatus = null;
                if (this.getFormShowParameter().getStatus() == OperationStatus.VIEW) {
                    curOptStatus = BillOperationStatus.VIEW;
                } else {
                    String value = (String) this.getModel().getValue(billStatus);
                    if ("A".equals(value)) {
                        boolean bFromDb = this.getModel().getDataEntity().getDataEntityState().getFromDatabase();
                        if (bFromDb) {
                            curOptStatus = BillOperationStatus.EDIT;
                        } else {
                            curOptStatus = BillOperationStatus.ADDNEW;
                        }
                    } else if ("B".equals(value)) {
                        curOptStatus = BillOperationStatus.SUBMIT;
                    } else if ("C".equals(value)) {
                        curOptStatus = BillOperationStatus.AUDIT;
                    }
                }
                if (curOptStatus != null) {
                    this.setBillStatus(curOptStatus);

                    BillShowParameter showParameter = (BillShowParameter) this.getFormShowParameter();
                    // The show parameter is updated and re-cached only when the status actually
                    // changes, so the cache is not rewritten for the same status.
                    if (showParameter.getBillStatus() != curOptStatus) {
                        showParameter.setBillStatus(curOptStatus);
                        this.cacheFormShowParameter();
                    }
                }
            }

            // Layout and organization locking are reapplied even when the status property is
            // missing; only a blank status key returns early.
            this.updateBillLayout();
            this.lockMainOrgField();
        }
    }

    /**
     * 关闭回调中标记为单据视图，数据已加载时带上单据主键
     *
     * @return 关闭回调包装
     */
    @Override
    protected CloseCallBackWraper getCloseCallBackWraper() {
        // Marks the callback as coming from a bill view, and adds the pk only when data is loaded
        // and the runtime metadata is unchanged.
        CloseCallBackWraper closeCallBackWraper = super.getCloseCallBackWraper();
        if (closeCallBackWraper != null) {
            closeCallBackWraper.setBillView(true);
            if (this.getModel().isDataLoaded()
                && !this.getFormShowParameter().isRuntimeMetaChanged()) {
                closeCallBackWraper.setPkId(((BillModel) this.getModel()).getPKValue());
            }
        }
        return closeCallBackWraper;
    }

    @Override
    protected void initiService() {
        // Adds an IUpdateView service, and in bill-type layout mode a default-value provider
        // seeded with the show parameter's bill type id, which must be numeric when present.
        super.initiService();
        addService(IUpdateView.class, new UpdateViewService(this));

        if (LayoutControlInfo.isBillTypeLayout()) {
            // 适配单据类型布局
            BillEntityType dt = (BillEntityType) this.getModel().getDataEntityType();
            BillShowParameter billShowParameter = (BillShowParameter) this.getFormShowParameter();
            if (StringUtils.isNotBlank(dt.getBillType())) {
                Long defaultBillTypeId = null;
                if (StringUtils.isNotBlank(billShowParameter.getBillTypeId())) {
                    defaultBillTypeId = Long.parseLong(billShowParameter.getBillTypeId());
                }
                addService(IDefValueProvider.class,
                    new BillTypeDefValueProvider(this, defaultBillTypeId));
            }
        }
    }

    /**
     * Returns true only when the layout scheme maps the bill to a different form, which is then
     * shown in place of this page. Mobile parameters, disabled schemes and an explicit non-zero
     * scheme id return false.
     */
    public boolean loadPageLayout() {
        try (EntityTraceSpan span =
            EntityTracer.create(SPAN_TYPE_BILLLAYOUT, "BillView.loadPageLayout",
                EntityTraceHint.getHintLinkAPM())) {
            if (this.formShowParameter instanceof MobileBillShowParameter) {
                return false;
            }

            if (((BillShowParameter) this.formShowParameter).isDisableLayoutScheme()) {
                return false;
            }

            // 普通单据模式，根据布局动态显示不同的子表单单据视图
            Long schemeId = ((BillShowParameter) this.formShowParameter).getLayoutSchemeId();
            BillLayoutScheme bls = this.getLayoutScheme();
            if (schemeId != null && schemeId != 0L) {
                return false;
            }

            String billTypeKey = ((BillEntityType) this.getModel().getDataEntityType()).getBillType();
            // hidden is true when the entity has no bill type field, the value is null or has no
            // pk, or its pk is 0. Example: a bill type with pk 0 sets hidden.
            boolean hidden = false;
            if (StringUtils.isBlank(billTypeKey)) {
                hidden = true;
            } else {
                DynamicObject billTypeObj = (DynamicObject) this.getModel().getValue(billTypeKey);
                if (billTypeObj != null && billTypeObj.getPkValue() != null) {
                    long billTypeId = (Long) billTypeObj.getPkValue();
                    if (billTypeId == 0L) {
                        hidden = true;
                    }
                } else {
                    hidden = true;
                }
            }

            String formId = this.getFormId();
            BillShowParameter billShowParameter =
                bls.convertLayoutShowParameter((BillShowParameter) this.formShowParameter, hidden);

            // After showing the replacement form, lazy summary grids queued on the client proxy
            // are cleared.
            if (billShowParameter != null && !StringUtils.equals(formId, billShowParameter.getFormId())) {
                this.showForm(billShowParameter);
                IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
                if (!CollectionUtils.isEmpty(clientViewProxy.getLazySummaryGrid())) {
                    clientViewProxy.getLazySummaryGrid().clear();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Builds the layout parameters from the show parameter. A null layout org becomes 0, and a
     * blank or unparseable bill type id becomes 0. Example: "abc" → 0, "123" → 123.
     */
    private BillLayoutScheme getLayoutScheme() {
        BillLayoutParameter blp = new BillLayoutParameter();
        BillShowParameter billShowParameter = (BillShowParameter) this.getFormShowParameter();

        Long newOrgValue = billShowParameter.getLayoutMainOrgId();
        long orgId = 0;
        if (newOrgValue != null) {
            orgId = newOrgValue;
        }
        blp.setOrgId(orgId);

        long billTypeId = 0;
        String billType = billShowParameter.getBillTypeId();
        if (StringUtils.isNotBlank(billType)) {
            try {
                billTypeId = Long.parseLong(billType);
            } catch (Exception e) {
                billTypeId = 0;
            }
        }
        blp.setBillTypeId(billTypeId);

        return new BillLayoutScheme((IBillModel) this.getModel(), billShowParameter, blp);
    }

    /**
     * In bill-type layout mode the base provider is used, since initiService registers
     * BillTypeDefValueProvider; otherwise defaults come from BillDefValueProvider with the layout
     * scheme id.
     */
    @Override
    protected FormDefValueProvider createFormDefValueProvider() {
        // 适配单据类型布局
        if (LayoutControlInfo.isBillTypeLayout()) {
            return super.createFormDefValueProvider();
        }

        BillShowParameter billShowParameter = (BillShowParameter) this.getFormShowParameter();
        Long layoutSchemeId = billShowParameter.getLayoutSchemeId();
        return new BillDefValueProvider(this, layoutSchemeId);
    }

    /**
     * True only when both MUTEX_OPER_KEY and MUTEX_OBJ_ID are present in this page's cache;
     * invokeOperation then sets isStrict to false.
     */
    private boolean isMutexByThisPage() {
        IPageCache pageCache = this.getService(IPageCache.class);
        String operKey = pageCache.get("MUTEX_OPER_KEY");
        String objId = pageCache.get("MUTEX_OBJ_ID");
        return operKey != null && objId != null;
    }

    /**
     * Bill views return true for this setting.
     */
    protected boolean needShowOpResultFieldLoc() {
        return true;
    }
}
