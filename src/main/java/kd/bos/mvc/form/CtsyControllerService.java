/*
 * Relays form requests of a view that belongs to another tenant to that tenant's form-handling
 * endpoint, then rewrites the returned action JSON so the local client can run it.
 * batchInvokeAction is the entry point. It maps local child page ids in the request to their
 * remote ids and sends the request. It then either handles a close of the first tenant view under
 * a non-tenant parent, or intercepts showForm/openWindow actions by creating and caching a local
 * show parameter for each newly opened remote page. Last, it maps remote page ids back to local
 * ones up the parent chain. The custom params "remotePageId" and "callWebApi", the session page
 * caches and the RootPageCache list tie each local page to its remote page across calls.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.plugin.support.util.ClassUtils;
import kd.bos.form.CtsyFormShowParameter;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * 集团业务处理类
 */
public class CtsyControllerService {
    private static final Log log = LogFactory.getLog("CtsyControllerService");

    private static final String SPAN_TYPE_NAME = "CtsyControllerService";

    /**
     * Payload key holding the show type the remote side asked for; only the MainNewTabPage value
     * changes how an opened form is placed.
     */
    private static final String ORIGIN_SHOWTYPE = "originShowType";

    /**
     * Payload keys of a ctsyReturnToParentData action: the serialized data, and the class name
     * used to deserialize it.
     */
    public static final String CTSY_RETURNTOPARENTDATA = "ctsyReturnToParentData";

    public static final String CTSY_RETURNTOPARENTDATA_CLASSNAME = "ctsyReturnToParentDataClassName";

    /**
     * Values for openStyle targetKey: SUB_MAIN_TAB when the tile menu is off, MAIN_VIEW_TAB when
     * it is on.
     */
    private static final String SUB_MAIN_TAB = "_submaintab_";

    private static final String MAIN_VIEW_TAB = "tabap";

    /**
     * Returns the JSON array of client actions as a string, or null for a view of the current
     * tenant. The step order matters: the close handling and the showForm interception both parse
     * the remote reply, and the page-id mapping runs last so ids written by the interception are
     * also covered.
     */
    public String batchInvokeAction(IFormView view, String dataParams, Map<String, Object> actionParams) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "batchInvokeAction")){

            span.addTag("dataParams", dataParams);
            span.addLocaleTag("actionParams", actionParams);

            //本租户单据不转发远程请求
            if (CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) view.getFormShowParameter())) {
                // A view of the current tenant sends nothing remotely; the result is null rather
                // than an empty array.
                return null;
            }

            // A plain prefix test on the raw JSON. It only matches when the first call of the
            // batch is loadData with an empty key, serialized in exactly this form.
            String loaddata = "[{\"key\":\"\",\"methodName\":\"loadData\"";

            if(dataParams.startsWith(loaddata)) {
                //异步数据包机制，完整打开后可触发异步请求的设置
                view.getPageCache().put("bos_open_done", "true");
            }

            //转发请求到远程租户
            String remoteJsonString = relayToRemoteTenantRequest(dataParams, actionParams, view.getFormShowParameter());

            span.addTag("remoteJsonString", remoteJsonString);

            //远程无可访问方法时中断后续请求，返回空数组
            if (remoteJsonString.contains("No such accessible method")){
                // Returning "[]" here skips close handling, interception and id mapping.
                return "[]";
            }

            //拦截远程关闭相关集团视图产生的action
            String closeFirstCtsyJson = closeFirstCtsyPageHandle(view, remoteJsonString, dataParams);

            // A non-empty value means the close was handled locally, and it replaces the remote
            // reply entirely.
            if (!StringUtils.isEmpty(closeFirstCtsyJson)){
                return closeFirstCtsyJson;
            }

            //拦截远程showform&openWindow产生的action
            remoteJsonString = interceptShowFormAction(view, remoteJsonString);

            //解析页面真实id
            remoteJsonString = remotePageIdReplaceWithPageId(view, remoteJsonString);
            // Both the raw and the final reply are tagged so the two can be compared in the trace.
            span.addTag("lastremoteJsonString", remoteJsonString);
            return remoteJsonString;
        }
    }

    /**
     * 转发请求到远程租户
     */
    private String relayToRemoteTenantRequest(String dataParams, Map<String, Object> actionParams, FormShowParameter showParameter) {
        //解析真实queryParams有跨页面关联设值字段与远程通信和缓存处理
        dataParams = pageIdReplaceWithRemotePageId(dataParams);

        // The cast requires the show parameter to implement ICtsyShowParameter; the tenant code
        // and account id pick the remote target.
        ICtsyShowParameter ctsyShowParameter = (ICtsyShowParameter) showParameter;
        String tenantCode = ctsyShowParameter.getTenantCode();
        String accountId = ctsyShowParameter.getAccountId();

        // Empty when the show parameter carries no remote page id.
        String remotePageId = showParameter.getCustomParams().get("remotePageId") == null ? "" : (String) showParameter.getCustomParams().get("remotePageId");

        // Request body is {"params": {method, pageId, appId, dataParams, actionParams}}, sent
        // either as a map or serialized to JSON.
        Map<String, Object> params = new HashMap<>(5);
        params.put("method", "batchInvokeAction");
        params.put("pageId", remotePageId);
        params.put("appId", showParameter.getServiceAppId());
        params.put("dataParams", dataParams);
        params.put("actionParams", actionParams);

        Map<String, Object> paramsTemp = new HashMap<>(1);
        paramsTemp.put("params", params);

        String ret = "";

        // A missing flag counts as true. Then invokeWebApi gets the map itself, while the other
        // branch posts the serialized JSON and parses the reply as a map.
        boolean callWebApi = showParameter.getCustomParams().get("callWebApi") == null ? true : (Boolean) showParameter.getCustomParams().get("callWebApi");

        if (callWebApi) {
            Object resultMap = CtsyApiDispatchServiceHelper.invokeWebApi(tenantCode, accountId, "/v2/ctsy/ctform/handle", paramsTemp);

            // Only a string under "data" is taken; any other reply shape leaves the result as an
            // empty string.
            if (resultMap instanceof Map && ((Map) resultMap).get("data") instanceof String) {
                ret = (String) ((Map) resultMap).get("data");
            }

        } else {
            String result = CtsyApiDispatchServiceHelper.post(tenantCode, accountId, "v2/ctsy/ctform/handle", SerializationUtils.toJsonString(paramsTemp));

            Map<String, Object> openApiResult = (Map<String, Object>) SerializationUtils.fromJsonString(result, Map.class);

            if (openApiResult.get("data") instanceof String) {
                ret = (String) openApiResult.get("data");
            }
        }

        // An empty string here means the remote reply had no string data.
        return ret;
    }

    /**
     * 拦截远程showform&openWindow
     */
    private String interceptShowFormAction(IFormView formView, String ctsyJsonString) {
        // The substring test avoids parsing the reply when it has no showForm or openWindow action
        // to rewrite.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "interceptShowFormAction")){

            if (!ctsyJsonString.contains("\"a\":\"showForm\"") && !ctsyJsonString.contains("\"a\":\"openWindow\"")) {
                return ctsyJsonString;
            }

            FormShowParameter showParameter = formView.getFormShowParameter();

            // With the tile menu off and an app view present, forms meant for the main new tab are
            // sent to the app view instead of the main view.
            IFormView mainview = formView.getMainView();
            IFormView appView = getAppView(formView);

            TileTabUtil tileTabUtil = new TileTabUtil(formView.getMainView(), showParameter.getPageId());
            boolean enableTileMenu = tileTabUtil.enableTileMenu();

            if (!enableTileMenu && appView != null) {
                mainview = appView;
            }

            // Each element is one client action shaped as {"a": name, "p": [payload, ...]}.
            ArrayList<Map<String, Object>> arrayList = (ArrayList<Map<String, Object>>) SerializationUtils.fromJsonString(ctsyJsonString, ArrayList.class);
            for (Map<String, Object> object : arrayList) {
                // Actions wrapped in sendDynamicFormAction are rewritten in place, one level deep.
                // Virtual-tab actions go to a separate list and are appended after the loop, since
                // adding to actionList while iterating it would throw
                // ConcurrentModificationException.
                if (object.get("a") != null && "sendDynamicFormAction".equals(object.get("a"))) {
                    ArrayList<Map<String, Object>> pList = (ArrayList<Map<String, Object>>) object.get("p");
                    for (Map<String, Object> pMap : pList) {
                        ArrayList<Map<String, Object>> actionList = (ArrayList<Map<String, Object>>) pMap.get("actions");
                        ArrayList<Map<String, Object>> actionListTemp = new ArrayList<>(1);
                        for (Map<String, Object> actionMap : actionList) {
                            int actionOriginShowType = createCtsyShowParameter(span, formView, mainview, actionMap, enableTileMenu);
                            // An inner form opened as a main new tab makes the whole wrapper
                            // target the main view's page.
                            if (actionOriginShowType == ShowType.MainNewTabPage.getValue() && null != mainview) {
                                pMap.put("pageId", mainview.getPageId());
                            }
                            //首页门户下追加虚拟tab动作
                            Map<String, Object> addVirtualTab = getVirtualTabMap(formView, appView, actionMap, enableTileMenu);
                            if (addVirtualTab != null) {
                                actionListTemp.add(addVirtualTab);
                            }
                        }
                        if (actionListTemp != null && actionListTemp.size() > 0) {
                            actionList.addAll(actionListTemp);
                        }
                    }


                }

                // Top-level actions are handled too. A sendDynamicFormAction wrapper passes
                // through here but yields 0, since its name is neither showForm nor openWindow.
                int originShowType = createCtsyShowParameter(span, formView, mainview, object, enableTileMenu);
                // The first top-level form opened as a main new tab ends the loop. The reply
                // becomes a single command for the main view holding the optional virtual-tab
                // action and this action; any other actions of the array are not returned.
                if (originShowType == ShowType.MainNewTabPage.getValue() && null != mainview) {

                    List<Map<String, Object>> actionList = new ArrayList<>(2);
                    //首页门户下追加虚拟tab动作
                    Map<String, Object> addVirtualTab = getVirtualTabMap(formView, appView, object, enableTileMenu);
                    if (addVirtualTab != null) {
                        actionList.add(addVirtualTab);
                    }

                    actionList.add(object);
                    Map<String, Object> arg = new HashMap<>(2);
                    arg.put("pageId", mainview.getPageId());
                    arg.put("actions", actionList);
                    Map<String, Object> commandMain = new HashMap<>(2);
                    commandMain.put("a", "sendDynamicFormAction");
                    commandMain.put("p", Collections.singletonList(arg));
                    return SerializationUtils.toJsonString(Collections.singletonList(commandMain));
                }
            }
            // Without such a form, the mutated list is serialized back, so payload changes made
            // above reach the client.
            ctsyJsonString = SerializationUtils.toJsonString(arrayList);
            return ctsyJsonString;
        }
    }

    /**
     * 为远程打开的表单创建本地集团显示参数并缓存，返回原始显示类型
     */
    private int createCtsyShowParameter(EntityTraceSpan span, IFormView formView, IFormView mainview,
                                        Map<String, Object> object, boolean enableTileMenu) {
        // Returns 0 and leaves the map untouched for any other action name.
        if (object.get("a") != null &&
                ("showForm".equals(object.get("a")) || "openWindow".equals(object.get("a")))) {
            ArrayList<Map<String, Object>> pList = (ArrayList<Map<String, Object>>) object.get("p");
            // Only the first payload entry is read and changed.
            Map<String, Object> pMap = pList.get(0);
            String pageId = pMap.get("pageId") == null ? "" : (String) pMap.get("pageId");
            String formId = pMap.get("formId") == null ? "" : (String) pMap.get("formId");
            String billFormId = pMap.get("billFormId") == null ? "" : (String) pMap.get("billFormId");

            String appId = pMap.get("appId") == null ? "" : (String) pMap.get("appId");
            String caption = "";
            Map<String, String> captionMap = (Map<String, String>) pMap.get("caption");
            if (captionMap != null) {
                // The caption map is keyed by the current language's enum name; a missing entry
                // leaves caption null, which the isNotEmpty checks below skip.
                caption = captionMap.get(RequestContext.get().getLang().name());
            }

            FormShowParameter formShowParameter = null;
            FormShowParameter showParameter = formView.getFormShowParameter();
            ICtsyShowParameter ctsyShowParameter = (ICtsyShowParameter) showParameter;
            // A non-empty billFormId yields a list show parameter for that bill form; otherwise a
            // form show parameter for formId is used.
            if (StringUtils.isNotEmpty(billFormId)) {
                formShowParameter = new CtsyListShowParameter(ctsyShowParameter.getTenantCode(), ctsyShowParameter.getAccountId(), billFormId);
            } else {
                formShowParameter = new CtsyFormShowParameter(ctsyShowParameter.getTenantCode(), ctsyShowParameter.getAccountId(), formId);
            }

            boolean callWebApi = showParameter.getCustomParams().get("callWebApi") == null ? true : (Boolean) showParameter.getCustomParams().get("callWebApi");

            // The nonce is computed with the same transport flag the relay uses.
            pMap.put("ctsynonce", CtsyListShowParameter.getCtsynonce(ctsyShowParameter.getTenantCode(), ctsyShowParameter.getAccountId(), callWebApi));

            // Only openWindow records the link from the new local page id to the remote page id.
            if ("openWindow".equals(object.get("a"))) {
                CtsyListShowParameter.saveCacheCtsyPageId(formShowParameter.getPageId(), pageId);
            }

            //图片和附件下载地址
            String imageFullUrl = UrlService.getCheckAuthImageUrl("");

            String fileServerUrl = UrlService.getCheckAuthImageUrl("");

            pMap.put("imageurl", imageFullUrl);

            pMap.put("fileserver", fileServerUrl);

            // Parent, root and session tie the new page into the local tree, so
            // getParentViewNoPlugin and the root cache can find it later.
            formShowParameter.setParentPageId(showParameter.getPageId());
            formShowParameter.setRootPageId(showParameter.getRootPageId());
            formShowParameter.setSessionId(showParameter.getSessionId());

            formShowParameter.setAppId(showParameter.getAppId());
            if (StringUtils.isNotEmpty(appId)) {
                formShowParameter.setCustomParam("ServiceAppId", appId);
            }
            if (StringUtils.isNotEmpty(caption)) {
                formShowParameter.setCaption(caption);
            }

            // Copying remotePageId and callWebApi lets the new view's own batchInvokeAction reach
            // the same remote page over the same transport.
            formShowParameter.setCustomParam("remotePageId", pageId);
            formShowParameter.setCustomParam("callWebApi", callWebApi);
            FormConfig formConfig = new FormConfig();
            formConfig.setEntityTypeId(formId);
            if (StringUtils.isNotEmpty(caption)) {
                formConfig.setCaption(new LocaleString(caption));
            }
            formShowParameter.setFormConfig(formConfig);

            //缓存到PageCache并加入RootPageCache缓存列表
            IPageCache cache = SessionManager.getCurrent().getPageCache(formShowParameter.getPageId());
            // Registers the new page id under the root page so it is listed with the root's
            // caches.
            RootPageCache.addPageId(showParameter.getRootPageId(), formShowParameter.getPageId());
            formShowParameter.setCacheExpireTime(System.currentTimeMillis());
            // The show parameter is stored as a string under the key "FormShowParameter";
            // saveChanges is needed to persist the put.
            cache.put(FormShowParameter.class.getSimpleName(), formShowParameter.toString());
            cache.saveChanges();
            span.addTag("pageId", formShowParameter.getPageId());
            span.addTag("remotePageId", pageId);
            span.addTag("rootPageId", showParameter.getRootPageId());
            span.addTag("billFormId", billFormId);
            span.addTag("formId", formId);
            // The client now opens the local page id instead of the remote one, and the
            // virtual-tab builder reads this replaced id.
            pMap.put("pageId", formShowParameter.getPageId());
            // An absent show type counts as 0, which never equals MainNewTabPage here.
            int originShowType = pMap.get(ORIGIN_SHOWTYPE) == null ? 0 : (Integer) pMap.get(ORIGIN_SHOWTYPE);
            // A main new tab becomes a plain new tab inside the main view. For example, with the
            // tile menu on, openStyle is {showType: NewTabPage, targetKey: "tabap"}.
            if (originShowType == ShowType.MainNewTabPage.getValue() && null != mainview) {
                String targetKey = SUB_MAIN_TAB;
                if (enableTileMenu) {
                    targetKey = MAIN_VIEW_TAB;
                }
                Map<String, Object> openStyle = new HashMap<>(2);
                openStyle.put("showType", ShowType.NewTabPage.getValue());

                openStyle.put("targetKey", targetKey);
                pMap.put("openStyle", openStyle);
                pMap.put("mainPageId", mainview.getPageId());
            }
            return originShowType;
        }
        return 0;
    }

    /**
     * 新页面请求产生的数据动作的pageID替换为当前useId+pageID
     */
    private String remotePageIdReplaceWithPageId(IFormView formView, String ctsyJsonString) {
        // Every occurrence of this view's remote page id in the reply is replaced by its local
        // page id. The method then recurses into the parent while the parent is also a tenant
        // view, stopping at the first non-tenant parent or when there is no parent.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "service.remotePageIdReplaceWithPageId")){
            String remotePageId = formView.getFormShowParameter().getCustomParams().get("remotePageId") == null ? "" : (String) formView.getFormShowParameter().getCustomParams().get("remotePageId");
            span.addTag("pageId", formView.getFormShowParameter().getPageId());
            span.addTag("remotePageId", remotePageId);
            if (StringUtils.isNotEmpty(remotePageId)) {
                ctsyJsonString = ctsyJsonString.replaceAll(remotePageId, formView.getFormShowParameter().getPageId());
            }

            IFormView parentView = getParentViewNoPlugin(formView);

            if (parentView != null && parentView.getFormShowParameter() instanceof ICtsyShowParameter) {
                ctsyJsonString = remotePageIdReplaceWithPageId(parentView, ctsyJsonString);
            }
            return ctsyJsonString;
        }
    }

    /**
     * 解析真实queryParams有跨页面关联设值字段与远程通信和缓存处理
     */
    private String pageIdReplaceWithRemotePageId(String dataParams) {
        // dataParams is a JSON array of calls. In a call's postData list, the third element maps
        // child page ids to their states.
        List<Map<String, Object>> params = (List<Map<String, Object>>) SerializationUtils.fromJsonString(dataParams, List.class);
        for (Map<String, Object> param : params) {
            Object postData = param.get("postData");
            if (postData instanceof List) {
                List<Map<String, Object>> postDatas = (List<Map<String, Object>>) postData;
                // Lists with fewer than three elements carry no child states.
                if (postDatas.size() > 2) {
                    try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "service.pageIdReplaceWithRemotePageId")){
                        Map<String, Object> childFormStates = postDatas.get(2);
                        if (childFormStates == null || childFormStates.size() == 0) {
                            // The continue moves on to the next call.
                            continue;
                        }
                        for (Map.Entry<String, Object> childFormState : childFormStates.entrySet()) {
                            String pageId = childFormState.getKey();
                            // For each child page whose cached show parameter has a remote page
                            // id, every occurrence of the local id in the raw string is replaced.
                            // The parsed list is left unchanged, so later iterations still read
                            // local ids.
                            FormShowParameter showParameter = SessionManager.getCurrent().getFormShowParameter(pageId);
                            if (showParameter != null) {
                                span.addTag("showParameter", showParameter.toString());
                                String remotePageId = showParameter.getCustomParams().get("remotePageId") == null ? "" : (String) showParameter.getCustomParams().get("remotePageId");
                                if (StringUtils.isNotEmpty(remotePageId)) {
                                    span.addTag("pageId", pageId);
                                    span.addTag("remotePageId", remotePageId);
                                    dataParams = dataParams.replaceAll(pageId, remotePageId);

                                }
                            }

                        }
                    }
                }
            }
        }
        // The returned string keeps child ids that have no cached show parameter or no remote id
        // unchanged.
        return dataParams;
    }

    /**
     * 解析returnToParentData数据
     */
    private void setReturnToParentData(IFormView view, String ctsyJsonString, ArrayList<Map<String, Object>> arrayList) {
        // The raw substring test skips the scan when no such action exists.
        if (!ctsyJsonString.contains("\"a\":\"ctsyReturnToParentData\"")) {
            return;
        }
        // Only the first ctsyReturnToParentData action whose pageId equals this view's page id is
        // used. It is removed from the list, and the break stops iteration right after the
        // removal.
        for (Map<String, Object> object : arrayList) {
            if (object.get("a") == null || !"ctsyReturnToParentData".equals(object.get("a"))) {
                continue;
            }
            if (object.get("p") instanceof List) {
                List pList = (List) object.get("p");
                Map pMap = (Map) pList.get(0);
                String clPageId = pMap.get("pageId") == null ? "" : (String) pMap.get("pageId");
                if (StringUtils.isNotEmpty(clPageId) && clPageId.equals(view.getPageId())) {
                    String returnToParentDataClassName = pMap.get(CTSY_RETURNTOPARENTDATA_CLASSNAME) == null ? "" : (String) pMap.get(CTSY_RETURNTOPARENTDATA_CLASSNAME);
                    String returnToParentData = pMap.get(CTSY_RETURNTOPARENTDATA) == null ? "" : (String) pMap.get(CTSY_RETURNTOPARENTDATA);
                    try {
                        // The class is loaded through the system class loader. On any failure,
                        // such as an unknown class or a bad payload, the raw string is returned to
                        // the parent instead and the error is logged.
                        Object obj = SerializationUtils.fromJsonString(returnToParentData, ClassUtils.forName(returnToParentDataClassName, ClassLoader.getSystemClassLoader()));
                        view.returnDataToParent(obj);
                    } catch (Exception e) {
                        view.returnDataToParent(returnToParentData);
                        log.error("Serialization returns a parent information exception: ", e);
                    }
                    arrayList.remove(object);
                    break;
                }
            }
        }
    }

    /**
     * The app view is looked up under the app id followed by the main page id, for example "fi"
     * and "123" give "fi123". Returns null when the main view or the found view is missing or has
     * an empty page id.
     */
    private IFormView getAppView(IFormView formView) {
        if (formView.getMainView() == null || StringUtils.isEmpty(formView.getMainView().getPageId())) {
            return null;
        }
        String mainPageId = formView.getMainView().getPageId();
        IFormView appView = SessionManager.getCurrent().getViewNoPlugin(formView.getFormShowParameter().getAppId() + mainPageId);
        if (appView == null || StringUtils.isEmpty(appView.getPageId())) {
            return null;
        }
        return appView;
    }

    /**
     * 首个集团视图组装关闭动作
     */
    private String closeFirstCtsyPageHandle(IFormView view, String remoteJsonString, String dataParams) {
        // Handles only a view whose parent exists and is not a tenant view, that is, the first
        // tenant view in the chain. In every other case it returns null.
        IFormView parentView = getParentViewNoPlugin(view);

        //父视图不是集团视图
        if (parentView != null && !(parentView.getFormShowParameter() instanceof ICtsyShowParameter)) {
            String release = "[{\"key\":\"\",\"methodName\":\"release\"";
            // Triggered by a remote closeWindow or closeBrowserPage action, or by a batch whose
            // first call is release.
            if (remoteJsonString.contains("\"a\":\"closeWindow\"") || remoteJsonString.contains("\"a\":\"closeBrowserPage\"")
                    || dataParams.startsWith(release)) {
                ArrayList<Map<String, Object>> arrayList = (ArrayList<Map<String, Object>>) SerializationUtils.fromJsonString(remoteJsonString, ArrayList.class);
                // Return data is applied before any close, and its action is removed from the
                // list.
                setReturnToParentData(view, remoteJsonString, arrayList);

                String hyperLinkClick = "\"methodName\":\"hyperLinkClick\"";

                // For a hyperlink click, the first close action is dropped and the view stays
                // open. The rest of the reply goes back with page ids mapped.
                if (dataParams.contains(hyperLinkClick)) {
                    for (Map<String, Object> object : arrayList) {
                        if (object.get("a") != null && ("closeWindow".equals(object.get("a")) || "closeBrowserPage".equals(object.get("a")))) {
                            arrayList.remove(object);
                            break;
                        }
                    }
                    remoteJsonString = SerializationUtils.toJsonString(arrayList);
                    return remotePageIdReplaceWithPageId(view, remoteJsonString);
                }

                // Otherwise the view is closed locally, and its own action results replace the
                // remote reply.
                view.close();
                List<Object> actionResult = view.getActionResult();
                List<Object> results = new ArrayList<>();
                results.addAll(actionResult);
                return SerializationUtils.toJsonString(results);

            }
        }
        // Null tells the caller to go on with interception and id mapping.
        return null;
    }

    /**
     * 集团表单虚拟tab打开动作
     */
    private Map<String, Object> getVirtualTabMap(IFormView formView, IFormView appView, Map<String, Object> object,
                                                 boolean enableTileMenu) {
        // Builds an action only when the tile menu is off, an app view exists and the main view's
        // form id is "home_page"; in all other cases it returns null.
        if (!enableTileMenu && appView != null) {
            ArrayList<Map<String, Object>> pList = (ArrayList<Map<String, Object>>) object.get("p");
            Map<String, Object> pMap = pList.get(0);
            // Both callers run createCtsyShowParameter first, so this pageId is already the local
            // one.
            String pageId = pMap.get("pageId") == null ? "" : (String) pMap.get("pageId");
            String caption = "";
            Map<String, String> captionMap = (Map<String, String>) pMap.get("caption");
            if (captionMap != null) {
                caption = captionMap.get(RequestContext.get().getLang().name());
            }
            IFormView mainView = formView.getMainView();
            // 判断主视图是否为首页门户
            boolean isHomepageForm = false;
            if (mainView != null && mainView.getFormShowParameter() != null) {
                isHomepageForm = "home_page".equals(mainView.getFormShowParameter().getFormId());
            }

            // The result is a sendDynamicFormAction for the main view that calls addVirtualTab on
            // the "homepagetabap" control with the page id, app id and caption as tab name.
            if (isHomepageForm) {
                String method = "addVirtualTab";
                Map<String, Object> parentMap = new HashMap<>();
                parentMap.put("methodname", method);
                parentMap.put("key", "homepagetabap");
                Map<String, String> params = new HashMap<>();
                params.put("pageId", pageId);
                params.put("appId", formView.getFormShowParameter().getAppId());
                params.put("tabName", caption);
                List argList = new ArrayList<>();
                argList.add(params);
                parentMap.put("args", argList);
                Map<String, Object> invokeControlMethod = new HashMap<>();
                invokeControlMethod.put("a", "InvokeControlMethod");
                invokeControlMethod.put("p", Collections.singletonList(parentMap));

                Map<String, Object> arg = new HashMap<>(2);
                arg.put("pageId", mainView.getPageId());
                arg.put("actions", Collections.singletonList(invokeControlMethod));
                Map<String, Object> commandMain = new HashMap<>(2);
                commandMain.put("a", "sendDynamicFormAction");
                commandMain.put("p", Collections.singletonList(arg));
                return commandMain;
            }
        }
        return null;
    }

    /**
     * 获取父视图（不加载插件）
     */
    private IFormView getParentViewNoPlugin(IFormView formView) {
        // The parent is resolved through the view itself from its parent page id; a null view
        // gives null.
        if (null != formView) {
            return formView.getViewNoPlugin(formView.getFormShowParameter().getParentPageId());
        }
        return null;
    }

}
