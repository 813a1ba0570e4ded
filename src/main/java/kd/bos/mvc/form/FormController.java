/*
 * Controller for one form view: it takes client requests (posted control and field values, custom
 * events, timers, confirm and close callbacks, menu clicks) and turns them into control postbacks
 * or plugin events through the view's FormViewPluginProxy. loadData builds the data model and
 * queues start-up actions for the client, and release tears the page down in a fixed order. An
 * optional per-page CSRF scheme keeps two token hashes in a distributed cache keyed by account and
 * page id. checkCsrfToken validates the incoming token and arms updateCsrfToken, which issues the
 * next one. Other entry points open designer, term-rename, script-debug and log pages after
 * permission checks.
 */
package kd.bos.mvc.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kd.bos.ai.AISystemTokenService;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.dbversion.IndustryVersionInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.DBVersion;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.api.AICommandParameter;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ClientCallbackListener;
import kd.bos.form.ClientMethodResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.aicommand.AICommandFactory;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.TimerElapsedArgs;
import kd.bos.form.field.ExRateConfigUtil;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.LargeTextEdit;
import kd.bos.form.field.TextAreaEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.PageType;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.script.debug.DebugConfig;
import kd.bos.service.ServiceFactory;
import kd.bos.service.tips.IHotTipsService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.servicehelper.dbversion.IndustryVersionServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.url.UrlService;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.utils.DBDateUtil;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.log4j.Logger;

/**
 * 表单控制器实现类
 */
@SdkPublic
public class FormController implements IFormController {

    private static final String  SPAN_TYPE_NAME = "formview";

    private static final String BOS_FORM_MVC = "bos-form-mvc";

    private static final String MODELTYPE = "modeltype";

    private static Logger log = Logger.getLogger(FormController.class);

    /**
     * 防CSRF攻击token
     */
    private static final String CSRFTOKEN_ = "_csrftoken_";
    /**
     * Cache hash of the tokens most recently issued to the client; checkCsrfToken accepts any
     * token in it, updateCsrfToken swaps the consumed token for a fresh UUID, and release deletes
     * the whole hash.
     */
    private static final String LASTCSRFTOKEN_ = "_lastcsrftoken_";
    /**
     * Forms whose id exactly matches one of these skip every CSRF step: no check, no token
     * creation, and updateCsrfToken returns an empty string.
     */
    private static final String[] csrfExceptionalFormId = {"bos_devportal_bizpagelist", "bos_devportal_bizapplist", "bos_devp_kde"};

    /**
     * The view this controller drives; the model, plugin proxy, page cache and client proxy are
     * all fetched from it as services.
     */
    protected IFormView view;

    /**
     * 是否注册监听器
     */
    protected boolean bRegListner = false;

    /**
     * Token sent with the current request, kept by checkCsrfToken once a token history exists and
     * consumed later by updateCsrfToken on the same controller instance.
     */
    private String requestCsrfToken;

    /**
     * Set by checkCsrfToken or createCsrfToken; while it is false, updateCsrfToken issues nothing
     * and returns an empty string.
     */
    private boolean needUpdateCsrfToken;

    private static final String NUMBER = "number";

    /**
     * Distributed cache named form-pagecache that holds the CSRF hashes; the constructor fills it
     * and getRedisCache recreates it if it is null.
     */
    DistributeSessionlessCache redisCache;

    /**
     * csrf 校验相关参数
     */
    private static boolean needCheckCsrf = false;
    /**
     * Grace window in milliseconds during which a token that was just used is still accepted; the
     * default is 10000.
     */
    private static int checkCsrfTimeout = 10000;
    private static String need_check_csrf = "is_need_check_csrf_page";
    private static String need_check_csrf_timeout = "is_need_check_csrf_page_timeout";
    /**
     * Unlike the other two property names, this one is read per tenant in needCsrfLog and only
     * turns on warning logs for failed checks.
     */
    private static String need_check_csrf_log = "is_need_check_csrf_page_debuglog";

    static {
        // Both flags start from JVM system properties and are refreshed by change listeners; the
        // boolean listener reads the property without a default, so a cleared property parses as
        // false.
        needCheckCsrf = Boolean.parseBoolean(System.getProperty(need_check_csrf, "false"));
        ConfigurationUtil.observeChange(need_check_csrf,
                new ConfigurationChangeListener() {
                    public void onChange(Object key, Object newValue) {
                        needCheckCsrf = Boolean.parseBoolean(System.getProperty(need_check_csrf));
                    }
                });
        // The timeout is compared with differences of millisecond timestamps, so the default 10000
        // gives ten seconds of grace.
        checkCsrfTimeout = Integer.parseInt(System.getProperty(need_check_csrf_timeout, "10000"));
        ConfigurationUtil.observeChange(need_check_csrf_timeout,
                new ConfigurationChangeListener() {
                    public void onChange(Object key, Object newValue) {
                        checkCsrfTimeout = Integer.parseInt(System.getProperty(need_check_csrf_timeout));
                    }
                });
    }

    public static boolean isNeedCheckCsrf() {
        return needCheckCsrf;
    }

    public static int getCheckCsrfTimeout() {
        return checkCsrfTimeout;
    }

    public FormController(IFormView view) {
        this.view = view;
        // Opens the shared form-pagecache cache with an HA policy up front; every CSRF helper
        // reaches it through getRedisCache.
        this.redisCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true, true));
    }

    private IDataModel getModel() {
        return view.getService(IDataModel.class);
    }

    protected FormViewPluginProxy getPluginProxy() {
        return view.getService(FormViewPluginProxy.class);
    }

    public void getAIAccessToken(Boolean regen) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.getAIAccessToken");
        try (span) {
            // Tags
            if (span.isRealtime()) {
                span.addTag("regen", String.valueOf(regen));
            }
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            String aiServer = AISystemTokenService.getPublicParameter("aiserver");
            String authUrl = String.format("%s/oauth/auth", aiServer);
            String appId = AISystemTokenService.getPublicParameter("aiappid");
            String privateKey = AISystemTokenService.getPublicParameter("aiprivatekey");
            // All three public parameters must be non-blank; otherwise the user gets a message and
            // no token goes out. When they are set, a setAIToken action carrying the token from
            // AISystemTokenService is queued on the client proxy, with regen passed through
            // unchanged.
            if (StringUtils.isBlank(aiServer) || StringUtils.isBlank(appId) || StringUtils.isBlank(privateKey)) {
                getView()
                        .showMessage(
                                ResManager.loadKDString("ai 平台对应参数未配置", "FormController_7", BOS_FORM_MVC, new Object[0]));
                return;
            }
            proxy.addAction("setAIToken", AISystemTokenService.getToken(regen));
        }
    }

    /**
     * 接收客户端控件数据
     */
    @Override
    public void postData(List<Map<String, Object>> postDatas) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.postDatas");
        try (span) {
            if (postDatas == null) {
                return;
            }
            // Tags
            if (span.isRealtime()) {
                span.addTag("postDatas", SerializationUtils.toJsonString(postDatas));
            }
            // The payload is positional: index 0 holds control states, index 1 a list of field
            // states, index 2 child form states keyed by page id. Each later part is read only
            // when the list is long enough, and control states are always posted before field
            // values.
            if (postDatas.size() > 0) {
                // 控件state
                Map<String, Object> controlStates = postDatas.get(0);
                postControlState(controlStates);
                if (postDatas.size() > 1) {
                    // 实体控件state
                    List<Map<String, Object>> fieldStates = (List) postDatas.get(1);
                    postFieldState(fieldStates);
                    if (postDatas.size() > 2) {
                        // 子表单state
                        Map<String, Object> childFormStates = postDatas.get(2);
                        postChildFormStates(childFormStates);
                    }
                }
            }
        }
    }

    /**
     * 接收AI命令 执行命令
     *
     * @param aicmd
     */
    public void executeAICommand(Map<String, Object> aicmd) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.executeAICommand");
        try (span) {
            // Tags
            if (span.isRealtime()) {
                span.addTag("aicmd", aicmd == null ? "null" : SerializationUtils.toJsonString(aicmd));
            }
            String actionName = null;
            Map<String, Object> parameter = null;
            if (aicmd != null) {
                actionName = (String) aicmd.get("action");
                parameter = (Map<String, Object>) aicmd.get("parameters");
            }
            // Both a non-blank action name and a parameters map are required; a null command, a
            // blank action or a missing map ends in the error notification. Otherwise
            // AICommandFactory picks an invoker by action name and runs it against this view.
            if (StringUtils.isNotBlank(actionName) && parameter != null) {
                AICommandParameter aiParameter = new AICommandParameter();
                aiParameter.setPara(parameter);
                AICommandFactory.createCmdInvoker(actionName, aiParameter, view).invoke();
            } else {
                view.showErrorNotification(
                        ResManager.loadKDString("AI命令参数有误！", "FormController_0", BOS_FORM_MVC, new Object[0]));
            }
        }
    }

    private void postChildFormStates(Map<String, Object> childFormStates) {
        if (childFormStates == null || childFormStates.size() == 0) {
            return;
        }
        // Each key is a child page id whose state list is forwarded to wherever that page runs: a
        // cross-tenant page (ICtsyShowParameter) through relayToRemoteTenantRequest, any other
        // page to the FormService of its service app. Page ids the session does not know are
        // skipped, and after forwarding the session's local page cache for that id is cleared.
        for (Map.Entry<String, Object> childFormState : childFormStates.entrySet()) {
            String pageId = childFormState.getKey();
            SessionManager current = SessionManager.getCurrent();
            FormShowParameter showParameter = current.getFormShowParameter(pageId);
            if (showParameter != null) {
                List<Map<String, Object>> postDatas = (List<Map<String, Object>>) childFormState.getValue();
                if (showParameter instanceof ICtsyShowParameter) {
                    relayToRemoteTenantRequest(showParameter, postDatas);
                } else {
                    DispatchServiceHelper.invokeBOSService(showParameter.getServiceAppId(), "FormService", "postChildFormStates", new Object[]{pageId, postDatas});
                }
                current.clearLocalPageCache(pageId);
            }
        }
    }

    /**
     * 回传控件状态数据
     * @param controlStates
     */
    @SuppressWarnings("rawtypes")
    private void postControlState(Map<String, Object> controlStates) {
        if (controlStates == null) {
            return;
        }
        if (controlStates.size() == 0) {
            return;
        }
        // Entries are matched to controls by key; the CSRF token entry and keys with no control
        // are skipped. Each value is first decoded by its control, and the decoded value is what
        // postBack receives.
        for (Map.Entry<String, Object> postData : controlStates.entrySet()) {
            Control control = view.getControl(postData.getKey());
            if (!postData.getKey().equals(CSRFTOKEN_) && control != null) {
                Object value = control.decode(postData.getValue());
                view.getControl(postData.getKey()).postBack(value);
            }
        }
    }

    /**
     * 回传字段状态数据
     * @param fieldStates
     */
    private void postFieldState(List<Map<String, Object>> fieldStates) {
        // The trim switch is read once per request, not once per field.
        final boolean isTrim = isTrim();
        for (int i = 0; i < fieldStates.size(); i++) {
            Map<String, Object> fieldState = fieldStates.get(i);
            String key = (String) fieldState.get("k");
            Object rowKey = fieldState.get("r");
            // Field state keys: k is the field key, r the row index (absent or empty means row 0),
            // v the value, pr the parent row (absent means -1). Example: {k:'name', r:2, v:' x ',
            // pr:0} posts 'x' to row 2 under parent row 0 when trimming is on.
            int rowIndex = 0;
            if (rowKey != null && StringUtils.isNotEmpty(rowKey.toString())) {
                rowIndex = (Integer) rowKey;
            }
            Object value = fieldState.get("v");
            if (key != null) {
                FieldEdit edit = getFieldEdit(key, rowIndex);
                if (edit != null) {

                    if(isTrim){
                        value = trim(edit,value);
                    }

                    Object parentRow = fieldState.get("pr");
                    int pRow = parentRow == null ? -1 : (Integer) parentRow;
                    BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(edit, value, rowIndex, pRow);
                    e.setKey(key);
                    // Plugins see the value after trimming and may cancel; a cancelled field is
                    // not posted back, and the loop goes on with the next entry.
                    getPluginProxy().fireBeforeFieldPostBack(e);
                    if (!e.isCancel()) {
                        edit.postBack(value, rowIndex, pRow);
                    }
                }
            }
        }
    }

    //判断是否去除首尾空格
    private boolean isTrim(){
        try{
            // Reads the istrim switch from the cached public parameters; an empty map, a missing
            // entry or any failure (which is logged) yields false, so values post untrimmed.
            Map<String, Object> cache = ParameterReader.loadPublicParameterFromCache();
            if(cache.size() <= 0){
                return false;
            }
            Object isTrim = cache.get("istrim");
            if(isTrim == null){
                return false;
            }
            return (Boolean)isTrim;
        }catch (Throwable ex){
            log.error("获取公共参数失败.",ex);
            return false;
        }
    }

    //去除首尾空格
    private Object trim(FieldEdit edit,Object value){
        boolean isLargeTextEdit = LargeTextEdit.class.isAssignableFrom(edit.getClass());
        boolean isTextAreaEdit = TextAreaEdit.class.isAssignableFrom(edit.getClass());
        boolean isIdeLargeText = false;

        IDataModel model = edit.getModel();
        if(model instanceof FormDataModel){
            String name = ((FormDataModel) model).getMainEntityType().getName();
            if("ide_largertextedit".equals(name)){
                isIdeLargeText = true;
            }
        }

        // Only single-line text fields are trimmed: TextEdit controls that are neither large text
        // nor text area, on a model whose main entity is not ide_largertextedit. A String loses
        // its leading and trailing whitespace (' ab ' becomes 'ab'); a Map has each String value
        // trimmed in place and the same map is returned; null and other values pass through.
        if(edit instanceof TextEdit && !isLargeTextEdit
                && !isTextAreaEdit && !isIdeLargeText){//单行文本排查大文本、ide大文本、文本域字段
            if(value == null)	return null;
            if(value instanceof Map){
                Map<String,Object> map = (Map)value;
                Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String, Object> entry = iterator.next();
                    if(entry.getValue() instanceof String){
                        map.put(entry.getKey(),entry.getValue() ==null?null:entry.getValue().toString().trim());
                    }
                }
                return map;
            }else if(value instanceof String){
                return value.toString().trim();
            }
            return value;
        }
        return value;
    }

    /**
     * 根据fid获取控件
     */
    private FieldEdit getFieldEdit(String key) {
        FieldEdit fieldEdit = null;
        Object control = view.getControl(key);
        if (control instanceof FieldEdit) {
            fieldEdit = (FieldEdit) control;
        }
        return fieldEdit;
    }

    /**
     * 根据fid和rowIndex获得控件
     * @param key
     * @param rowIndex
     * @return
     */
    protected FieldEdit getFieldEdit(String key, int rowIndex) {
        // The base version ignores rowIndex and finds the field by key alone; because the method
        // is protected, subclasses can override it to resolve controls per row.
        return getFieldEdit(key);
    }

    /**
     * 客户端回调事件
     */
    public void clientCallBack(String name) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.clientCallBack");
        try (span) {
            // Tags
            span.addTag("name", name);
            // The callback name is wrapped in a ClientCallBackEvent and handed to the plugins
            // through the proxy.
            ClientCallBackEvent e = new ClientCallBackEvent(getView(), name);
            getPluginProxy().fireClientCallBack(e);
        }
    }

    public void clientCallBack(String name, Map param) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.clientCallBack");
        try (span) {
            // Tags
            span.addTag("name", name);
            if (span.isRealtime()) {
                span.addTag("param", param == null ? "null" : SerializationUtils.toJsonString(param));
            }
            // Same as the one-argument form, except the client's parameter map travels in the
            // event and is tagged on the span only when the span is realtime.
            ClientCallBackEvent e = new ClientCallBackEvent(getView(), name, param);
            getPluginProxy().fireClientCallBack(e);
        }
    }

    /**
     * 加载表单数据
     */
    @Override
    public void loadData() {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.loadData",EntityTraceHint.getHintLinkAPM());
        try (span) {
            IDataModel model = getModel();
            // Between beginInit and endInit the context variables are put, data is created, cache
            // expiry is switched on and the view is refreshed, in that order; the cast requires
            // the model to be a FormDataModel.
            model.beginInit();

            // 初始化模型上下文变量
            initModelContextVariable(getView().getFormShowParameter(), model);
            // 生成模型
            createModelData(model);
            ((FormDataModel) model).setCacheExpireAfter(true);
            view.updateView();
            model.endInit();

            // Only the root page, and only outside a debug request, sends the client its check
            // interval and version string.
            if (getView().getPageId().equals(getView().getFormShowParameter().getRootPageId())
                    && RequestContext.get().getDebugInfo() == null) {
                // 设置后台检测间隔时间
                String key = "bos.form.interval.time";
                String value = System.getProperty(key);
                // A blank property becomes '00', which parses to 0.0; a value that is not a number
                // falls back to 60.
                if (null == value || value.isEmpty()) {
                    value = "00";
                }
                double intervalTime;

                try {
                    intervalTime = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    intervalTime = 60;
                }

                List<IndustryVersionInfo> versionInfos = IndustryVersionServiceHelper.getVersionInfos();

                IndustryVersionInfo bizVersion = null;
                IndustryVersionInfo bosVersion = null;
                IndustryVersionInfo version = null;
                String dbVer = "";
                String bosVer = "BOS_V";
                String bizVer = "BIZ_V";

                if (versionInfos != null && !versionInfos.isEmpty()) {
                    Iterator iterator = versionInfos.iterator();

                    // Entries with the platform product number become bosVersion; any other entry
                    // becomes bizVersion, and when there are several the last one wins.
                    while(iterator.hasNext()) {
                        version = (IndustryVersionInfo)iterator.next();
                        if ("cosmic_bos".equals(version.getProductNumber())) {
                            bosVersion = version;
                        } else {
                            bizVersion = version;
                        }
                    }

                    // Each side falls back to the other when it is missing. Example: a single
                    // platform entry with version a gives pv 'BOS_Va,BIZ_Va'; with no entries at
                    // all, both sides take DBVersion.getVer().
                    bosVer = bosVer + (bosVersion == null ? (bizVersion == null ? "" : bizVersion.getVersion()) : bosVersion.getVersion());
                    bizVer = bizVer + (bizVersion == null ? (bosVersion == null ? "" : bosVersion.getVersion()) : bizVersion.getVersion());
                } else {
                    dbVer = DBVersion.getVer();
                    bosVer = bosVer + dbVer;
                    bizVer = bizVer + dbVer;
                }

                Map<String, Object> config = new HashMap(8);
                config.put("pv", String.format("%s,%s", bosVer, bizVer));
                ((IClientViewProxy) getView().getService(IClientViewProxy.class)).addAction("setHomeConfig", config);
                ((IClientViewProxy) getView().getService(IClientViewProxy.class)).addAction("setInterval", intervalTime);

            }

            // 汇率配置
            ExRateConfigUtil.sendExRateConfigAction(getView());
            // 创建token
            createCsrfToken();
            // 发送热点提示
            sendHotTips();
        }
    }


    protected void sendHotTips() {
        IHotTipsService hotTipsService = ServiceFactory.getService(IHotTipsService.class);
        // Asks the hot-tips service whether tips are enabled, then fetches tips for this page id;
        // a null or empty list queues no action.
        if (hotTipsService.enableHotTips()) {
            List<Object> tipsList = hotTipsService.getHotTips(getView().getPageId());
            if (tipsList != null && !tipsList.isEmpty()) {
                ((IClientViewProxy) getView().getService(IClientViewProxy.class)).addAction("setTips", tipsList);
            }
        }
    }

    /**
     * 初始化模型上下文变量
     * @param parameter
     * @param model
     */
    protected void initModelContextVariable(FormShowParameter parameter, IDataModel model) {
        // 1. 初始化当前AppId
        String appId = parameter.getAppId();
        // The app id and form id are published only when the app id is not blank, while the custom
        // params, the init flag and the default-value check flag are always put.
        if (!StringUtils.isBlank(appId)) {
            model.putContextVariable("CUR_APP_ID", appId);
            model.putContextVariable("CUR_ENTITY_TYPE_ID", parameter.getFormId());
        }
        // 初始化当前权限项ID
        String permissionItemId = parameter.getPermissionItemId();
        if (StringUtils.isNotBlank(permissionItemId)) {
            model.putContextVariable("CUR_PERMISSION_ITEM_ID", permissionItemId);
        }
        // 初始化自定义参数
        model.putContextVariable("CUSTOM_PARAM", parameter.getCustomParams());
        // 判断当前DataModel初始化是否为模型初始化
        model.putContextVariable("IS_INIT_MODEL", true);
        // 是否校验类本新增默认值基础资料权限
        model.putContextVariable("DefaultValue_VerifyBDRight", true);
    }

    /**
     * 自定义事件
     * @param key
     *                   --控件key
     * @param eventName
     *                   --事件名称
     * @param eventArgs
     *                   --事件入参
     */
    public void customEvent(String key, String eventName, String eventArgs) {

        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.customEvent");
        try (span) {
            // Tags
            span.addTag("key", key);
            span.addTag("eventName", eventName);
            span.addTag("eventArgs", eventArgs);
            // An upload result whose status is error and whose description is a String shows that
            // text, and the event still goes on to the plugins afterwards.
            if ("uploadResultOfCommon".equals(eventName)) {
                JSONObject resultMap = (JSONObject) JSONObject.parse(eventArgs);
                if (resultMap != null && "error".equals(resultMap.get(("status")))
                        && (resultMap.get("description") instanceof String)) {
                    getView().showErrorNotification((String) resultMap.get("description"));
                }
            }

            // Event names starting with QING_ANALYSIS go to a Qing control by reflection instead
            // of to plugins; eventName must not be null here.
            if (eventName.startsWith("QING_ANALYSIS")) {
                invokeQingCustomEvent(key, eventName, eventArgs);
            } else {
                getPluginProxy().fireCustomEvent(
                        new CustomEventArgs(getView(), key, eventName, eventArgs));
            }
        }
    }


    /**
     * 自定义事件
     *
     * @param key       --控件key
     * @param eventName --事件名称
     * @param eventArgs --事件入参
     */
    public void customEvent(String key, String eventName, Object eventArgs) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.customEvent");
        try (span) {
            // Tags
            span.addTag("key", key);
            span.addTag("eventName", eventName);
            span.addTag("eventArgs", String.valueOf(eventArgs));
            // The object argument is serialized to JSON so plugins get a string, as with the
            // String overload, but without its upload or QING_ANALYSIS handling.
            getPluginProxy().fireCustomEvent(
                    new CustomEventArgs(getView(), key, eventName, SerializationUtils.toJsonString(eventArgs)));

        }
    }

    private void invokeQingCustomEvent(String key, String eventName, String eventArgs) {
        Object qinganalysisap = getView().getControl("qinganalysisap");
        Object qingView = getView().getControl("qingview");
        // eventArgs must be a JSON object carrying methodName and methodParams. The control keyed
        // qingview wins over qinganalysisap; if neither exists, methodName becomes the event name
        // sent to plugins, with methodParams as the args.
        JSONObject jsonObject = JSON.parseObject(eventArgs);
        String methodName = jsonObject.getString("methodName");
        String methodParams = jsonObject.getString("methodParams");

        try {
            if (null != qingView) {
                invokeOwnMethod(qingView, methodName, methodParams);
            } else if (null != qinganalysisap) {
                invokeOwnMethod(qinganalysisap, methodName, methodParams);
            } else {
                getPluginProxy().fireCustomEvent(
                        new CustomEventArgs(getView(), key, methodName, methodParams));
            }
        } catch (Throwable e) {
            // Any failure, including a method that is not found, is reported to the tracer and
            // rethrown as a KDException with the methodInvocation code.
            EntityTracer.throwException(e);
            throw new KDException(e, BosErrorCode.methodInvocation, e.getMessage());
        }
    }

    /**
     * Calls the public method of that name that the control's own class declares; the methods it
     * inherits are not open to the client.
     */
    private static void invokeOwnMethod(Object control, String methodName, String methodParams) throws ReflectiveOperationException {
        Method method = MethodUtils.getMatchingAccessibleMethod(control.getClass(), methodName, new Class<?>[] { String.class });
        // A null lookup and a match declared by a superclass are both rejected with
        // NoSuchMethodException, which invokeQingCustomEvent wraps; the target method has to take
        // a single String.
        if (method == null || method.getDeclaringClass() != control.getClass()) {
            throw new NoSuchMethodException(methodName);
        }
        method.invoke(control, methodParams);
    }

    public void timerElapsed() {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.timerElapsed");
        try (span) {
            getPluginProxy().fireTimerElapsed(new TimerElapsedArgs(getView()));
            //触发其他页面TimerElapsed事件
            List<String> pages = SessionManager.getCurrent().getTimerElapsedListener(getView().getFormShowParameter().getRootPageId());
            // The listener pages are those registered under the root page id. Pages whose view can
            // no longer be found are skipped, and each remaining page's queued actions are sent
            // through this view's response.
            for (String pageId : pages) {
                IFormView view = getView().getView(pageId);
                if (view != null) {
                    FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
                    proxy.fireTimerElapsed(new TimerElapsedArgs(view));
                    getView().sendFormAction(view);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void afterConfirm(String callBackId, int returnOption, String customValue) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.afterConfirm");
        try (span) {
            // Tags
            span.addTag("callBackId", callBackId);
            span.addTag("returnOption", String.valueOf(returnOption));
            span.addTag("customVaule", customValue);
            IPageCache cache = view.getService(IPageCache.class);
            // The listener was stored as JSON under 'ConfirmCallBackListener.' plus the callback
            // id; when that entry is missing, the reply is dropped without any message.
            if (cache.get("ConfirmCallBackListener." + callBackId) != null) {
                ConfirmCallBackListener confirmCallBackListener = (ConfirmCallBackListener) SerializationUtils
                        .fromJsonString(cache.get("ConfirmCallBackListener." + callBackId),
                                ConfirmCallBackListener.class);
                MessageBoxClosedEvent messageBoxClosedEvent = new MessageBoxClosedEvent(view, callBackId, returnOption,
                        customValue);
                confirmCallBackListener.confirmCallBack(messageBoxClosedEvent);

            }
        }
    }

    @SuppressWarnings("unchecked")
    public void afterCallClientMethod(String callBackId, Map<String, Object> result) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.afterCallClientMethod");
        try (span) {
            // Tags
            span.addTag("callBackId", callBackId);
            if (span.isRealtime()) {
                span.addTag("result", SerializationUtils.toJsonString(result));
            }
            // result must contain success, whose string form is parsed as a boolean, and may carry
            // a result map. The listener JSON is stored under the bare callback id, and it gets
            // the current view before finish is called.
            ClientMethodResult ret = new ClientMethodResult(Boolean.valueOf(result.get("success").toString()),
                    (Map<String, Object>) result.get("result"));
            IPageCache cache = view.getService(IPageCache.class);

            String jsonListener = cache.get(callBackId);
            ClientCallbackListener listener = SerializationUtils.fromJsonString(jsonListener,
                    ClientCallbackListener.class);
            listener.setView(getView());
            listener.finish(ret);

        }
    }

    public void close() {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.close");
        try (span) {
            view.close();
            log.info("-----------FormController关闭的view= " + view.getPageId());
        }
    }

    public void release(Map<String, Object> setting) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.release");
        try (span) {
            // Tags
            if (span.isRealtime()) {
                span.addTag("setting", setting == null ? "null" : SerializationUtils.toJsonString(setting));
            }
            // Teardown order: release the data mutex, store user settings, fire plugin destroy,
            // release the view's controls, clear the page session, delete temp attachment files,
            // release the page cache, and finally drop this page's issued-token hash. The page
            // cache service is fetched before the view is released.
            releaseDataMutex();
            saveSetting(setting);
            this.destory();
            // 获取页面缓存
            IPageCache pageCache = getView().getService(IPageCache.class);
            //释放视图中所有的控件占用的资源
            ((FormView) view).release();
            SessionManager.getCurrent().clearPageSession(view.getFormShowParameter().getRootPageId(),
                    view.getPageId());
            // 释放本地附件增加的文件
            String tampAttCache = pageCache.get("TampAttCache" + view.getPageId());
            // Temp attachment info is cached as JSON under TampAttCache plus the page id. Only
            // attachment panel URLs that are strings pointing at the temp-file download with a
            // configKey are removed from the temp file cache.
            if (StringUtils.isNotBlank(tampAttCache)) {
                TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                Map tampAttCacheInfo = SerializationUtils.fromJsonString(tampAttCache, Map.class);
                List attachmentpanel = (List) tampAttCacheInfo.get("attachmentpanel");
                Object url = "";
                if (attachmentpanel != null) {
                    for (Object attinfo : attachmentpanel) {
                        url = ((Map) attinfo).get("url");
                        if (StringUtils.isNotBlank(url) && url instanceof String
                                && ((String) url).contains("tempfile/download.do?configKey")) {
                            tempFileCache.remove(url.toString());
                        }
                    }
                }
            }

            // 释放页面缓存
            ((PageCache) pageCache).release();
            removeAllCsrfCache(LASTCSRFTOKEN_);
        }

    }

    public void saveSetting(Map<String, Object> setting) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.saveSetting");
        try (span) {
            // Tags
            if (span.isRealtime()) {
                span.addTag("setting", setting == null ? "null" : SerializationUtils.toJsonString(setting));
            }
            // Null or empty settings are not written; any other map is stored as JSON for the
            // current user under the form's setting key.
            if (setting != null && setting.size() > 0) {
                UserConfigServiceHelper.setSetting(Long.parseLong(RequestContext.get().getUserId()), getSettingKey(),
                        SerializationUtils.toJsonString(setting));
            }
        }
    }

    public void releaseDataMutex() {
        MutexHelper.release(getView());
    }

    /**
     * 获取设置key
     *
     * @return
     */
    protected String getSettingKey() {
        return getView().getFormShowParameter().getSettingKey();
    }

    /**
     * 根据模型类型初始化数据
     *
     * @param model
     *            模型
     */
    protected void createModelData(IDataModel model) {
        // Always creates new data here; because the method is protected, subclasses can override
        // it to build the model's data differently.
        model.createNewData();
    }

    private void autoAddNewEntry(String entryKey) {
    }

    /**
     * 快速重命名
     *
     * @param formId
     *            - 表单id
     */
    public void showQuickRename(String formId) {
        // Console, app-home and quick-launch forms return at once without any message.
        if (StringUtils.isNotBlank(formId) && ("pc_main_console".equals(formId)
                || formId.contains("_apphome")
                || formId.contains("bos_card_quicklaunch"))) {
            return;
        }
        if (!checkTermFuncPermission()) {
            getView().showMessage(ResManager.loadKDString(
                    "没有\"术语重命名\"的“查询”权限，请添加权限后再试。",
                    "FormController_6", BOS_FORM_MVC, new Object[0]));
            return;
        }
        // For a list view, term renaming targets the bill form behind the list rather than the
        // list form itself.
        if (getView() instanceof ListView) {
            formId = ((ListView) getView()).getBillFormId();
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("cts_word_entry_modify");
        parameter.setCustomParam("formId", formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(parameter);
    }

    public void showDesigner(String formId) {
        if (!checkDesignerPermission()) {
            getView().showMessage(ResManager.loadKDString(
                    "没有设计器权限，请添加权限后再试。",
                    "FormController_1", BOS_FORM_MVC, new Object[0]));
            return;
        }
        // Designer access is blocked while the platform reports that it is deploying.
        if (EnvTypeHelper.isDeploying()) {
            getView()
                    .showMessage(
                            ResManager.loadKDString("平台正在进行系统升级，请稍后再试。", "FormController_9", BOS_FORM_MVC, new Object[0]));
            return;
        }

        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":FLOCALEID", Types.VARCHAR, "zh_CN");
        params[1] = new SqlParameter(":FNumber", Types.VARCHAR, formId);

        // The form is looked up by number with the locale fixed to zh_CN. Only the first row is
        // used, and when no row comes back nothing opens.
        String sql = "select a.FID, b.FNumber,a.FNAME,b.fisv,b.fmasterid, b.FMODELTYPE,b.FEntityId, b.FInheritPath,b.ftype "
                + "from T_META_FORMDESIGN_L a inner join T_META_FORMDESIGN b on a.FID = b.FID  where a.FLOCALEID = ? and b.FNumber=?";
        List<Map<String, Object>> formList;
        try {
            formList = DB.query(DBRoute.meta, sql, params, (ResultSet rs) -> {
                List<Map<String, Object>> list = new ArrayList<>();
                try {
                    while (rs.next()) {
                        list.add(buildRsMap(rs));
                    }
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
                return list;
            });
        } catch (Exception e) {
            String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, msg);
        }

        if (formList.size() > 0) {
            // 通过本土化后的表单编号来定位isv信息，单据为某个isv定制或继承关系的表单
            ISVInfo info = ISVService.getISVInfo();
            String curIsv = "";
            if (info != null) {
                curIsv = info.getId();
            }

            Map<String, Object> para = formList.get(0);
            String isv = (String) para.get("isv");
            String masterId = (String) para.get("masterId");
            String id = (String) para.get("id");
            // buildRsMap never sets bizappid, so the app id is always fetched from MetadataDao by
            // the form's id here; a blank master id falls back to the form's own id.
            if (null == para.get("bizappid")) {
                String appId = MetadataDao.getAppIdByFormId(id);
                para.put("bizappid", appId);
            }
            if (StringUtils.isBlank(masterId)) {
                masterId = id;
            }

            Map<String, Object> extmap = null;
            // With no current ISV, the queried form opens as it is. When the current ISV is one
            // particular id, an extension form is sought only if the form has a different
            // non-blank ISV. For any other current ISV, it is sought whenever the form's ISV
            // differs, including a null one.
            if (StringUtils.isNotBlank(curIsv)) {
                // 有isv信息
                if ("kingdee".equals(curIsv)) {
                    // 1、金蝶自身行业化表单
                    if (StringUtils.isNotBlank(isv)) {
                        // 有isv信息, 金蝶定制化表单
                        if (!curIsv.equals(isv)) {
                            // 该表单非金蝶定制化表单，需要找到当前isv的本土化定制表单
                            extmap = findCurIsvExtForm(curIsv, masterId);
                        } else {
                            // 金蝶行业化
                        }
                    }
                } else {
                    // 2、表单属于其他ISV定制化表单，但非此ISV表单,需要找到当前isv的本土化定制表单
                    if (!curIsv.equals(isv)) {
                        extmap = findCurIsvExtForm(curIsv, masterId);
                    }
                }
            }
            //是否启动开关打开
            boolean checkParamCheck = Boolean.parseBoolean(System.getProperty("open.url.param.check", "false"));
            if (null != extmap && !extmap.isEmpty()) {
                // 找到当前isv的定制表单后，进入设计器编辑
                showDesignerForm(extmap, checkParamCheck);
            } else {
                // 该表单没有定制化表或者继承表单，直接进入设计器编辑
                showDesignerForm(para, checkParamCheck);
            }

        }
    }

    private void showDesignerForm(Map<String, Object> para, boolean isNewDesigner) {
        String modelType = (String) para.get("modelType");
        String formId = "ide_formdesigner";
        FormShowParameter parameter = new FormShowParameter();
        // In the new designer only the EntityObject and Page model types switch to
        // bos_devpn_formdesign; every other page type keeps ide_formdesigner.
        if (isNewDesigner) {
            // 启用新设计器
            PageType pageType = DomainModelType.getPageTypeByModelType(modelType);
            switch (pageType) {
                case EntityObject:
                case Page:
                    formId = "bos_devpn_formdesign";
                    break;
                default:
                    break;
            }
        } else {
            // 旧设计器
            parameter.setFormId("ide_formdesigner");
        }

        // 类型为2且isv非kdxk的表单，打开时设置ext=true
        if ("2".equals(para.get("type"))) {
            String isv = (String) para.get("isv");
            if (!"kdxk".equals(isv)) {
                parameter.setClientParam("ext", "true");
                parameter.setCustomParam("ext", "true");
            }
        }
        // The formId set here is the one that gets shown; modelver is always sent empty, and the
        // designer opens in a new window.
        parameter.setFormId(formId);
        parameter.setCustomParam("id", para.get("id"));
        parameter.setCustomParam(NUMBER, para.get(NUMBER));
        parameter.setCustomParam("bizappid", para.get("bizappid"));
        parameter.setClientParam(MODELTYPE, para.get("modelType"));
        // 传递空的模型版本参数
        parameter.setClientParam("modelver", "");
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        view.showForm(parameter);
    }

    private Map<String, Object> findCurIsvExtForm(String currIsv, String masterId) {

        // Looks for the current ISV's form with the same master id. Ordering by inherit path
        // descending decides which row is taken first, and no row yields an empty map, not null.
        SqlParameter[] params = new SqlParameter[3];
        params[0] = new SqlParameter(":FLOCALEID", Types.VARCHAR, "zh_CN");
        params[1] = new SqlParameter(":FMasterId", Types.VARCHAR, masterId);
        params[2] = new SqlParameter(":FIsv", Types.VARCHAR, currIsv);

        String sql = "select a.FID, b.FNumber,a.FNAME,b.fisv,b.fmasterid, b.FMODELTYPE,b.FEntityId, b.FInheritPath,b.ftype "
                + "from T_META_FORMDESIGN_L a inner join T_META_FORMDESIGN b on a.FID = b.FID  where a.FLOCALEID = ? and b.fmasterid = ? and b.fisv = ? order by finheritpath desc";

        try {
            return DB.query(DBRoute.meta, sql, params, rs -> {
                Map<String, Object> map = new HashMap<>(16);
                try {
                    if (rs.next()) {
                        map.putAll(buildRsMap(rs));
                    }
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
                return map;
            });
        } catch (Exception e) {
            String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, msg);
        }
    }

    /**
     * Columns are read by position, so the select lists in showDesigner and findCurIsvExtForm must
     * keep this order. Model types starting with Mob mark the form as not PC, and modelType must
     * not be null.
     */
    private Map<String, Object> buildRsMap(ResultSet rs) throws SQLException {
        Map<String, Object> map = new HashMap<>(16);
        map.put("id", rs.getString(1));
        map.put(NUMBER, rs.getString(2));
        map.put("name", rs.getString(3));
        map.put("isv", rs.getString(4));
        map.put("masterId", rs.getString(5));
        String modelType = rs.getString(6);
        map.put("modelType", modelType);
        map.put("entityid", rs.getString(7));
        map.put("inheritpath", rs.getString(8));
        map.put("type", rs.getString(9));
        if (modelType.startsWith("Mob")) {
            map.put("isPC", false);
        } else {
            map.put("isPC", true);
        }

        return map;
    }

    public void showKDebugger(String pageId) {
        // Debugging needs script debugging enabled globally and the user's access to the devportal
        // app; each failed condition shows a message and stops.
        boolean debugMode = DebugConfig.isDebugEnabled();
        if (!debugMode) {
            getView().showMessage(ResManager.loadKDString(
                    "系统默认禁用脚本调试",
                    "FormController_2", BOS_FORM_MVC, new Object[0]));
            return;
        }
        // 判断权限
        if (!PermissionServiceHelper.checkUserBizApp(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("devportal").getId())) {
            getView().showMessage(ResManager.loadKDString(
                    "无开发平台应用权限。",
                    "FormController_5", BOS_FORM_MVC, new Object[0]));
            return;
        }

        PageCache pageCache = new PageCache(pageId);
        String formId;
        // 如果列表界面的话
        if (view instanceof ListView) {
            formId = ((ListView) view).getBillFormId();
            ListShowParameter parameter = new ListShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.NewWindow);
            parameter.setBillFormId(formId);
            pageCache = new PageCache(parameter.getPageId());
            Map<String, Object> config = FormConfigFactory.createConfig(parameter);
            pageCache.put("formconfig", SerializationUtils.toJsonString(config));// 缓存
            // 创建定制化表单的配置信息
            pageId = parameter.getPageId();
        } else {
            formId = view.getFormShowParameter().getFormId();
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.NewWindow);
            parameter.setFormId(formId);
            pageCache = new PageCache(parameter.getPageId());
            Map<String, Object> config = FormConfigFactory.createConfig(parameter);
            pageCache.put("formconfig", SerializationUtils.toJsonString(config));// 缓存
            // 创建定制化表单的配置信息
            pageId = parameter.getPageId();
        }

        DynamicObject formObject = BusinessDataServiceHelper.loadSingle("bos_formmeta", "modeltype",
                new QFilter[]{new QFilter(NUMBER, "=", formId)});
        String modelType = formObject.getString(MODELTYPE);
        // Report forms are refused before any plugin is inspected.
        if ("ReportFormModel".equals(modelType)) {
            getView().showMessage(ResManager.loadKDString(
                    "报表不允许进行脚本调试！",
                    "FormController_4", BOS_FORM_MVC, new Object[0]));
            return;
        }

        List<Plugin> plugins = view.getFormShowParameter().getFormConfig().getPlugins();
        String contextPath = UrlService.getDomainContextUrl();
        // The plugins come from the current view's config. The first plugin with type 1 opens the
        // debug page for the new page id; if there is none, the user is told that no debugging is
        // needed.
        for (Plugin plugin : plugins) {
            // 存在脚本插件时打开调试页面
            if (1 == plugin.getType()) {
                String url = contextPath + "/devtools/debug-page/?pageId=" + pageId;
                view.openUrl(url);
                return;
            }
        }
        getView().showMessage(ResManager.loadKDString(
                "该表单页面没有脚本插件，无需进行脚本调试！",
                "FormController_3", BOS_FORM_MVC, new Object[0]));
    }

    public void showScriptOperateLog(String pageId) {
        // 当前会话的id
        String sessionId = RequestContext.get().getGlobalSessionId();

        // Opens a modal list of script operation logs, filtered to the current global session id
        // and shown at 850 by 480 pixels.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bos_devp_scriptoperatelog");
        ListFilterParameter filterParameter = new ListFilterParameter();
        QFilter qFilter = new QFilter("sessionid", "=", sessionId);
        filterParameter.setFilter(qFilter);
        parameter.setListFilterParameter(filterParameter);
        // 设置弹框样式
        StyleCss sc = new StyleCss();
        sc.setHeight("480px");
        sc.setWidth("850px");
        parameter.getOpenStyle().setInlineStyleCss(sc);
        // 模态弹框显示
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(parameter);
    }

    private static boolean checkDesignerPermission() {
        long userId = Long.parseLong(RequestContext.get().getUserId());

        // The permission check returns an int flag, and only 1 counts as granted.
        int flag = PermissionServiceHelper.checkFunctionPermission(userId, 0L, "bos_devportal_bizapplist",
                "4715a0df000000ac");

        boolean isHasPermission = flag == 1 ? true : false;
        return isHasPermission;
    }

    private static boolean checkTermFuncPermission() {
        return PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()), "bos",
                "cts_termword_list", "47150e89000000ac");
    }

    @Override
    public void formClosedCallBack(IFormView source) {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.formClosedCallBack");
        try (span) {
            // The closed child view carries the wrapper with its callback and returned data; this
            // overload only unwraps it.
            formClosedCallBack(((FormView) source).getCloseCallBackWraper());
        }

    }

    @Override
    public void formClosedCallBack(CloseCallBackWraper closeCallBackWraper) {
        Object ret = closeCallBackWraper.getReturnData();

        CloseCallBack closeCallBack = closeCallBackWraper.getCloseCallBack();
        Object callBackObject = null;
        // The callback object is the loaded plugin of that class name when one exists, otherwise a
        // new instance created by class name; with no class name it stays null.
        if (closeCallBack.getClassName() != null) {
            callBackObject = getPluginProxy().getPlugin(closeCallBack.getClassName());
            if (callBackObject == null) {
                callBackObject = TypesContainer.createInstance(closeCallBack.getClassName());
            }
        }
        // 弹出子窗口指定了控件时，最先发给控件

        if (StringUtils.isNotBlank(closeCallBack.getControlKey())) {
            Control ctl = view.getControl(closeCallBack.getControlKey());
            if (ctl instanceof ICloseCallBack) {
                registerListener();
                ClosedCallBackEvent callBackArgs = new ClosedCallBackEvent(this, closeCallBack.getActionId(), ret);
                callBackArgs.setView(getView());
                ((ICloseCallBack) ctl).closedCallBack(callBackArgs);
            }
        } else if (callBackObject instanceof IFormPlugin) {
            getPluginProxy().fireClosedCallBack(closeCallBack, ret);
        } else {
            ClosedCallBackEvent callBackArgs = new ClosedCallBackEvent(this, closeCallBack.getActionId(), ret);
            callBackArgs.setView(getView());
            if (callBackObject != null) {
                ((ICloseCallBack) callBackObject).closedCallBack(callBackArgs);
            }
        }
    }

    @Override
    public void updateValue() {
    }

    @Override
    public void showSelectPicWindow() {
    }

    @Override
    public void contextMenuClick(String source, String itemKey) {
        // Menu items are keyed like 'menu1.save': exactly two dot-separated parts run the
        // operation named by the second part ('save'). Other shapes and non-menu sources go to
        // plugins.
        if ("menu".equals(source)) {
            String[] items = itemKey.split("\\.");
            if (items.length == 2) {
                view.invokeOperation(items[1]);
            } else {
                getPluginProxy().fireContextMenuClick(source, itemKey);
            }
        } else {
            getPluginProxy().fireContextMenuClick(source, itemKey);
        }
    }

    @Override
    public void destory() {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "controller.destory");
        try (span) {
            // Plugins are told to destroy first when a proxy exists; then the form config is
            // destroyed and the view is flagged as destroyed.
            FormViewPluginProxy pluginProxy = getPluginProxy();
            if (pluginProxy != null) {
                pluginProxy.fireDestory();
            }
            getView().getFormShowParameter().getFormConfig().destory();
            ((FormView) this.getView()).setDestory(true);
        }

    }

    public IFormView getView() {
        return view;
    }

    @Override
    public void registerListener() {
        // Listener registration fires at most once per controller, guarded by bRegListner.
        if (!this.bRegListner) {
            getPluginProxy().fireRegisterListener(new EventObject(this.getView()));
            this.bRegListner = true;
        }
    }

    @Override
    public void checkCsrfToken(String csrfToken) {
        //如果不需要检查
        if (!needCheckCsrf()) {
            return;
        }
        //如果为首次请求
        Map<String, String> allCsrfMap = getAllCsrfCache(LASTCSRFTOKEN_);
        if (allCsrfMap.isEmpty()) {
            return;
        }
        // From here on, updateCsrfToken will rotate the token. A token that is still in the issued
        // hash passes at once.
        requestCsrfToken = csrfToken;
        needUpdateCsrfToken = true;
        String cacheLastCsrfTime = allCsrfMap.get(csrfToken);
        if (StringUtils.isNotBlank(cacheLastCsrfTime)) {
            return;
        }
        // A recently used token passes while its timestamp is younger than the timeout. Example:
        // stored at 1000 ms and checked at 6000 ms with a 10000 ms timeout gives 5000 < 10000, so
        // it passes.
        String cacheCsrfTime = getCsrfCache(CSRFTOKEN_, csrfToken);
        Long systime = getSysTimeMillis();
        if (StringUtils.isNotBlank(cacheCsrfTime) &&
                systime - Long.parseLong(cacheCsrfTime) < getCheckCsrfTimeout()) {
            return;
        }
        // Diagnostics are logged only when the tenant enables them; any error while building the
        // log is swallowed, so the outcome of the check is unchanged.
        if (needCsrfLog()) {
            try {
                Map<String, String> lastTokens = getAllCsrfCache(LASTCSRFTOKEN_);
                Map<String, String> csrfTokens = getAllCsrfCache(CSRFTOKEN_);
                String ip = RequestContext.get().getLoginIP();
                String time = RequestContext.get().getLoginTime();
                log.warn(String.format("csrftoken 检查失败,ip=%s,logintime=%s,questToken='%s',lastToken='%s', token='%s', systime=%s", ip, time, csrfToken, SerializationUtils.toJsonString(lastTokens), SerializationUtils.toJsonString(csrfTokens), systime));
            } catch (Exception e) {

            }
        }
        // A failed check throws an oAuthSecurity KDException whose message notes when the token
        // was blank.
        if (isNeedCheckCsrf()) {
            String code = "";
            if (StringUtils.isBlank(csrfToken)) {
                code = " token is null";
            }
            throw new KDException(BosErrorCode.oAuthSecurity, String.format(ResManager.loadKDString(
                    "csrftoken检查失败！%s",
                    "FormController_8", BOS_FORM_MVC, new Object[0]), code));
        }
    }

    @Override
    public String updateCsrfToken() {
        //如果不需要检查
        if (!needCheckCsrf()) {
            return "";
        }
        if (!needUpdateCsrfToken) {
            return "";
        }
        if (!needCheckedCsrfOfFormId()) {
            return "";
        }
        // Entries older than the timeout are purged, then the token just used is recorded with the
        // current time, so checkCsrfToken keeps accepting it within the grace window.
        if (StringUtils.isNotBlank(requestCsrfToken)) {
            Map<String, String> csrfTimeMap = getAllCsrfCache(CSRFTOKEN_);
            StringBuilder duplicateTokens = new StringBuilder();
            Long systime = getSysTimeMillis();
            for (Map.Entry<String, String> entry : csrfTimeMap.entrySet()) {
                if (systime - Long.parseLong(entry.getValue()) > getCheckCsrfTimeout()) {
                    removeCsrfCache(CSRFTOKEN_, entry.getKey());
                }
            }
            putCsrfCache(CSRFTOKEN_, requestCsrfToken, Long.toString(getSysTimeMillis()));
        }

        // A new random UUID replaces the consumed token in the issued hash and is returned to the
        // caller.
        String newCsrfToken = UUID.randomUUID().toString();

        removeCsrfCache(LASTCSRFTOKEN_, requestCsrfToken);
        putCsrfCache(LASTCSRFTOKEN_, newCsrfToken, Long.toString(getSysTimeMillis()));
        return newCsrfToken;
    }

    protected void createCsrfToken() {
        // Called from loadData, so the first updateCsrfToken on a page issues a token even though
        // no check has run.
        if (!needCheckedCsrfOfFormId()) {
            return;
        }
        this.needUpdateCsrfToken = true;
    }


    private boolean needCheckCsrf() {
        // True only when the form is not excepted and the global switch is on.
        if (!needCheckedCsrfOfFormId()) {
            return false;
        }
        return isNeedCheckCsrf();
    }

    private boolean needCsrfLog() {
        String tenantId = RequestContext.get().getTenantId();
        // The switch is a per-tenant property; a blank value means no logging.
        String checkCsrfLog = SystemPropertyUtils.getProptyByTenant(need_check_csrf_log, tenantId);
        if (StringUtils.isNotBlank(checkCsrfLog)) {
            return Boolean.parseBoolean(checkCsrfLog);
        }
        return false;
    }

    private boolean needCheckedCsrfOfFormId() {
        // getFormId must not be null; an excepted id has to match exactly.
        String formId = getView().getFormShowParameter().getFormId();
        for (String exFormId : csrfExceptionalFormId) {
            if (formId.equals(exFormId)) {
                return false;
            }
        }
        return true;
    }

    private long getSysTimeMillis() {
        // Time comes from DBDateUtil, so the timestamps stored and compared here share one clock
        // source.
        return DBDateUtil.getTimeMillis();
    }

    private String getCsrfCache(String type, String key) {
        // A null key returns null without touching the cache.
        if (key == null) {
            return null;
        }
        return (String) getRedisCache().get(getCacheType(type), key);
    }

    private Map<String, String> getAllCsrfCache(String type) {
        return getRedisCache().getAll(getCacheType(type));
    }

    private void putCsrfCache(String type, String key, String val) {
        if (val == null) {
            return;
        }
        // Used-token entries expire from the cache after 4 seconds; issued tokens have no expiry
        // and leave only through updateCsrfToken or release.
        if (CSRFTOKEN_.equals(type)) {
            getRedisCache().put(getCacheType(type), key, val, 4, TimeUnit.SECONDS);
        } else {
            getRedisCache().put(getCacheType(type), key, val);
        }
    }

    private void removeCsrfCache(String type, String key) {
        if (key == null) {
            return;
        }
        getRedisCache().remove(getCacheType(type), key);
    }

    private DistributeSessionlessCache getRedisCache() {
        if (redisCache == null) {
            redisCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true, true));
        }
        return redisCache;
    }

    private void removeAllCsrfCache(String type) {
        getRedisCache().remove(getCacheType(type));
    }

    private String getCacheType(String type) {
        String accountId = CacheKeyUtil.getAcctId();
        // Key pattern account.pageId.type, for example 'a1.p1._lastcsrftoken_', so each page keeps
        // its own pair of token hashes.
        return String.format("%s.%s.%s", accountId, view.getPageId(), type);
    }

    private void relayToRemoteTenantRequest(FormShowParameter showParameter, List<Map<String, Object>> postDatas) {
        String tenantCode = ((ICtsyShowParameter) showParameter).getTenantCode();
        String accountId = ((ICtsyShowParameter) showParameter).getAccountId();
        // A missing remotePageId is sent as an empty string, and callWebApi defaults to true when
        // it is absent.
        String remotePageId = showParameter.getCustomParams().get("remotePageId") == null ? "" : (String) showParameter.getCustomParams().get("remotePageId");
        Map<String, Object> params = new HashMap<>(4);
        params.put("pageId", remotePageId);
        params.put("serviceAppId", showParameter.getServiceAppId());
        params.put("method", "postChildFormStates");
        params.put("postDatas", postDatas);
        // The request body wraps the params under a single params key; the web-API route has a
        // leading slash and the post route does not.
        Map<String, Object> paramsTemp = new HashMap<>(1);
        paramsTemp.put("params", params);
        boolean callWebApi = showParameter.getCustomParams().get("callWebApi") == null ? true : (Boolean) showParameter.getCustomParams().get("callWebApi");
        if (callWebApi) {
            CtsyApiDispatchServiceHelper.invokeWebApi(tenantCode, accountId, "/v2/ctsy/ctform/handle", paramsTemp);
        } else {
            CtsyApiDispatchServiceHelper.post(tenantCode, accountId, "v2/ctsy/ctform/handle", SerializationUtils.toJsonString(paramsTemp));
        }

    }
}
