/*
 * Builds the configuration map that the client uses to open a form page, and runs the checks that
 * can cancel that open. createConfig works out the backend app id and dispatches to the remote
 * FormService. createConfigInCurrentAppService merges the user's saved settings into the client
 * config and runs the product blacklist check and then the permission checks. Each check flags a
 * refusal by writing cancel, errorCode and cancelMessage into the map. It then adds root-page data
 * and records the page in the session and root-page caches. The cancel methods walk every cached
 * page of the given users' sessions and write back changed show parameters. One static distributed
 * cache holds both iconfont data and tab-layout flags.
 */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.ObjLongConsumer;

import kd.bos.base.parameter.ParameterService;
import kd.bos.bill.BillShowParameter;
import kd.bos.ca.ICAConfigService;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.FormConfigParam;
import kd.bos.exception.ErrorPageCode;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.framework.gray.GrayStrategy;
import kd.bos.instance.Instance;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mc.webclient.WebClientFiles;
import kd.bos.metagray.MetaGrayService;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.permission.api.PermissionService;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionInfo;
import kd.bos.session.SessionKeys;
import kd.bos.session.SessionQuery;
import kd.bos.tenant.TenantInfo;
import kd.bos.url.UrlService;
import kd.bos.util.HttpClientUtils;
import kd.bos.utils.DbTypeConverter;
import kd.bos.utils.LogPrintUtil;
import kd.bos.utils.SecurityTypeEnum;
import kd.bos.utils.TabLayoutUtil;

/**
 * Has only static members, so every field here is shared by all requests in the process.
 */
public class FormConfigFactory {
	private static final Log log = LogFactory.getLog("FormView");
	
	private static final String SPAN_TYPE_NAME = "configfactory";
	private static final String CANCEL = "cancel";
	private static final String ERRORCODE = "errorCode";
	private static final String CANCELMESSAGE = "cancelMessage";
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	private static final String IS_USER_GUIDE = "isUserGuide";
	private static final String FORM_PAGECACHE = "form-pagecache";
	/**
	 * System property read in checkShowFormRightByUserID; the special data rule check runs only
	 * when its value parses to true, and the default "false" skips it.
	 */
	private static final String SPECIALDATARULEDISABLE = "specialDataRuleDisable.on";
	// 自定义参数：为true时不按业务应用精确校验权限
	private static final String PERM_IGNORE_CHECKAPP = "PERM_IGNORE_CHECKAPP";
	public static final String ConvPageCacheKey_ConvertOperationResult="ConvertOperationResult";//单据转换返回结果
	private static final String ICONFONT_ = "_iconfont_";
	private static final String MC_ICONFONT_DATA_ = "_mcIconfontData_";
	private static final String _TABLAYOUT = "_tablayout";
	private static final String MINOR_VERSION = "minorVersion";
	/**
	 * Timeout passed with every tab-layout flag write in updateTabLayout.
	 */
	private static final int TABLAYOUT_CACHE_TIMEOUT = 36000;
	/**
	 * Created on first use by getCaConfig and reused afterwards; it stays null when creation
	 * fails, so a later call tries again.
	 */
	private static ICAConfigService caConfigService;

	/**
	 * Holds three kinds of entries: the MC iconfont data, the per-tenant iconfont json/css entry,
	 * and tab-layout flags. Every key includes the cluster name and tenant id, so entries are not
	 * shared across tenants.
	 */
	private static DistributeSessionlessCache iconfontcache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("ICONFONT", new DistributeCacheHAPolicy(true, true));
	/**
	 * Maps a column of the user's bos_user_params_config row to the key the client expects under
	 * tableSetting; getTableStyleMap copies only these four columns.
	 */
	private static Map<String, String> tableStyleColumnMap = new HashMap<>();

	static {
		tableStyleColumnMap.put("tableisgridstriped", "isGridStriped");
		tableStyleColumnMap.put("tablevertical", "verticalBordered");
		tableStyleColumnMap.put("tabledisplaymode", "columnResizeMode");
		tableStyleColumnMap.put("tablerowhigh", "rowHeightMode");
	}

	/**
	 * Turns the raw open parameters into a FormShowParameter (or a subclass chosen by
	 * createFormShowParameter) and delegates to the overload below.
	 */
	public static Map<String, Object> createConfig(Map<String, Object> openParameter) {
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(openParameter);

		return createConfig(showParameter);
	}

	/**
	 * App resolution happens in three steps: the service app id comes first, then the show
	 * parameter's app id but only inside a gray group, then getAppId rewrites null or "bos" to
	 * "bos.<bizAppNumber>". After the remote call, an in-memory page cache for the page id is put
	 * into the current session.
	 */
	public static Map<String, Object> createConfig(FormShowParameter showParameter) {
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "createConfig")){
			String appId = showParameter.getServiceAppId();
			if (StringUtils.isBlank(appId) && (AppGroupUtils.isGrayGroup())) {
				appId = showParameter.getAppId();
			}
			appId = getAppId(appId, showParameter);
			if (AppGroupUtils.isOutLog()) {
				try {
					StringBuilder sb = new StringBuilder();
					StackTraceElement[] stes = Thread.currentThread().getStackTrace();
					// Caps the dump at 50 frames; index 0 is the frame of getStackTrace itself and
					// is skipped. For example, 80 frames yields indices 1 to 49, so 49 lines.
					int size = stes.length > 50 ? 50 : stes.length;
					for (int i = 1; i < size; i++) {
						sb.append("\n\tat ").append(stes[i]);
					}
					log.info("traceId:{}, appid:{}, showParameter.getAppId:{}, showParameter.formId:{}, stack:{}",
							RequestContext.get().getTraceId(), appId, showParameter.getAppId(),
							showParameter.getFormId(), sb.toString());

				} catch (Exception e) {
					log.error("FormConfigFactory.createConfig log error.");
				}
			}

			// A null app id at this point means getAppId found no business app, so the call goes
			// to the plain "bos" service.
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) DispatchServiceHelper.invokeBOSService((appId == null) ? "bos" : appId, "FormService", "createConfig", new Object[] { showParameter });
			IPageCache pageCache = new PageCache(showParameter.getPageId());

			SessionManager.getCurrent().putPageCacheInMemory(pageCache);
			return map;
		}
	}

	/**
	 * Steps run in this order: load settings, build the client config, run the product check and
	 * then the permission check, and only after that register caches. Any step that sets cancel
	 * ends the method before the page is recorded anywhere. A true "_noloadsetting_" custom
	 * parameter replaces the user settings with an empty map; otherwise getSetting may return
	 * null.
	 */
	public static Map<String, Object> createConfigInCurrentAppService(FormShowParameter showParameter) {
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "createConfigInCurrentAppService")){
			Map<String, Object> setting = null;
			Boolean noLoadSetting = (Boolean) showParameter.getCustomParam("_noloadsetting_");
			if(noLoadSetting != null && noLoadSetting){
				setting = new HashMap<>();
			}else{
				//获取用户个性化
				setting = FormConfigFactory.getSetting(showParameter);
			}
			//创建配置
			Map<String, Object> ret = showParameter.createClientConfig(setting);
			// An early return here leaves setting, licenseType and root data out of a cancelled
			// result.
			if(ret.get(CANCEL) != null) {
				return ret;
			}
			//同时将用户个性化保存到返回结果中返回
			ret.put("setting", setting);
			//检查产品模式
			checkProductModelRight(showParameter,ret);
			//检查是否能打开页面
			checkShowFormRight(showParameter,ret);
			// checkShowFormRight does nothing when the product check already set cancel, so this
			// single test covers both checks.
			if(ret.get(CANCEL) != null) {
				return ret;
			}
			ret.put("licenseType",LicenseServiceHelper.getLicenseType());
			//是否是用户向导
			setUserGuide(showParameter,ret);
			// For a root page the common data is merged first, and showTrayMenu is then
			// overwritten. It is false only for home_page (compared after trim and ignoring case),
			// and this replaces the new-portal value set in createRootPageConfigInfo.
			if(showParameter.getPageId().equals(showParameter.getRootPageId())) {
				ret.putAll(createRootPageConfigInfo());
				ret.put("showTrayMenu", !"home_page".equalsIgnoreCase(showParameter.getFormId().trim()));
			}
			// The page cache is fetched now but written only after the show parameter gets its
			// expire time, so the stored copy carries that timestamp.
			IPageCache cache = SessionManager.getCurrent().getPageCache(showParameter.getPageId());
			// The main console and the home page register themselves as the main page of their
			// root.
			if("pc_main_console".equalsIgnoreCase(showParameter.getFormId().trim())
					|| "home_page".equalsIgnoreCase(showParameter.getFormId().trim())) {
				SessionManager.getCurrent().putMainPageId(showParameter.getRootPageId(),showParameter.getPageId());
			}
			//加入定时刷新通知
			if (showParameter.isListentimerElapsed() && !showParameter.getPageId().equals(showParameter.getRootPageId())){
				ListenTimerElapsedCache.addTimerElapsedListener(showParameter.getRootPageId(),showParameter.getPageId());
			}
			
			// Records the page under its root, and also under its parent within the root.
			// visitAllPage later lists a root's pages through RootPageCache.getPageIds.
			RootPageCache.addPageId(showParameter.getRootPageId(), showParameter.getPageId());
			RootPageCache.addPageIdWithPid(showParameter.getRootPageId(), showParameter.getParentPageId(), showParameter.getPageId());
			showParameter.setCacheExpireTime(System.currentTimeMillis());
			// Stores the serialized show parameter under its class simple name, which is the same
			// key visitAllPage reads back and rewrites.
			cache.put(FormShowParameter.class.getSimpleName(), showParameter.toString());
			cache.saveChanges();
			
			// A "formConfigShowLang" custom parameter, when present, overrides the request
			// language.
			Object previewLang = showParameter.getCustomParam("formConfigShowLang");
			if(previewLang == null) {
				ret.put("lang",RequestContext.get().getLang().toString());
			}else {
				ret.put("lang",previewLang.toString());
			}
			//获取单据当前打开是否为分享模式
			if(StringUtils.isNotBlank(showParameter.getShareId())) {
				ret.put("allFormStatus","view");
			}
			// Runs last so that it sees any minorVersion already placed in ret and can add one.
			updateTabLayout(ret);
			return ret;
		}
	}

	/**
	 * 完成RootPage公共信息的赋值
	 * @return
	 */
	public static Map<String, Object> createRootPageConfigInfo(){
		// Collects user, tenant, account, system and display settings for a root page. A user id
		// that does not parse is logged and replaced by 0, so theme data is then looked up for
		// user 0.
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "createRootPageConfigInfo")){
			Map<String, Object> ret = new HashMap<String, Object>(30);
			Long userID = 0L;
			String userIDStr = RequestContext.get().getUserId();
			try{
				userID = Long.valueOf(userIDStr);
			}catch(Exception e){
				log.error(e);
			}
			Map<String, Object> result = UserServiceHelper.getUserThemeNumAndVer(userID);
			ret.put("themeNum", result.get("themeNum"));
			ret.put("themeName", result.get("themeName"));
			ret.put("themeVer", result.get("themeVer"));
			// Also caches the theme result as JSON in the bos AppCache under "theme" followed by
			// the user id.
			AppCache.get("bos").put("theme"+String.valueOf(userID),SerializationUtils.toJsonString(result));
			ret.put("themeInfo",  UserServiceHelper.getUserThemeNumAndVerNew(userID));
			//新门户默认为false
			ret.put("showTrayMenu",!ParameterService.isSupportNewPortal());
			RequestContext rc = RequestContext.get();
			TenantInfo tenantInfo = AccountUtils.getTenantByid(rc.getTenantId());
			Account accountInfo = AccountUtils.getAccountById(rc.getAccountId());
			ret.put("userId", rc.getUserId());
			ret.put("userOpenId", rc.getUserOpenId());
			ret.put("eid", getCurrentUserEid());
			ret.put("tenantId", tenantInfo.getId());
			ret.put("tenantName", tenantInfo.getName());
			ret.put("instanceNumber", tenantInfo.getInstanceNumber());
			ret.put("joinImprovement",tenantInfo.isJoinImprovement());
			// The cookie name is derived from both the tenant id and the account id.
			ret.put("cookieName", SessionKeys.getGlobalCookieSessionkey(tenantInfo.getId(), accountInfo.getAccountId()));
			ret.put("accountId", rc.getAccountId());
			ret.put("accountName",accountInfo.getAccountName());
			FormConfigParam configParam = SystemParamServiceHelper.getConfig();
			ret.put("sysParam", configParam);
			Map<String, Object> configParams = loadDevportalParam();
			Object durationConfig = configParams.get("showtipduration");
			// Only an Integer value is used, multiplied by 1000; for example 5 becomes 5000. Any
			// other type or a missing value leaves notificationDuration out of the map.
			if(durationConfig instanceof Integer){
				int duration = (Integer) durationConfig * 1000;
				ret.put("notificationDuration", duration);
			}
			ret.put("langSetting", getLangSetting());
			ret.put("domainUrl", UrlService.getDomainContextUrl());
			// 全局快捷键开关，由系统属性控制
			boolean enableHotkey = Boolean.parseBoolean(System.getProperty("ide.globalhotkeys.enable", "true"));
			// The key is written only when hotkeys are off, so an absent key means they are
			// enabled.
			if (!enableHotkey) {
				ret.put("enableGlobalHotkeys", enableHotkey);
			}

			Map<String, String> iconfontMap = getIconfontInfoMap();
			// getIconfontInfoMap returns null or an empty map when no font is configured or
			// loading fails; both cases leave "iconfont" out.
			if(!CollectionUtils.isEmpty(iconfontMap)){
				ret.put("iconfont", iconfontMap);
			}

			Map<String, Object> tableStyleMap = getTableStyleMap();
			if(!CollectionUtils.isEmpty(tableStyleMap)){
				ret.put("tableSetting", tableStyleMap);
			}

			// Merged last, so a CA key that clashes with an earlier key replaces it.
			ret.putAll(getCaConfig());

			return ret;
		}
	}

	/**
	 * Reads the cached parameters of one fixed app and view type, for the root org of the
	 * parameter service. The caller uses only showtipduration from the result.
	 */
	private static Map<String, Object> loadDevportalParam() {
		AppParam param = new AppParam();
		param.setAppId("83bfebc800003dac");
		param.setViewType("15");
		param.setOrgId(ServiceSvcFactory.getService(IParameterHelperService.class).getParamRootOrgId());
		Map<String, Object> configParams = SystemParamServiceHelper.loadAppParameterFromCache(param);
		return configParams;
	}

	/**
	 * Returns null when the user has no config row, when the table switch is off, or on any
	 * exception. Otherwise it copies each configured column whose value is non-empty, under its
	 * client key. For example, tablerowhigh="1" with tablevertical="" gives {rowHeightMode: "1"}.
	 */
	private static Map<String, Object> getTableStyleMap(){

		try {
			Long userId = RequestContext.get().getCurrUserId();
			QFilter filter = new QFilter("userid", "=", userId);
			DynamicObject userConfig = BusinessDataServiceHelper.loadSingleFromCache("bos_user_params_config", new QFilter[]{filter});
			if(userConfig == null){
				return null;
			}

			Object tableallenable = userConfig.get("tableallenable");
			//个性化设置中开关未开启 不加载样式
			if(tableallenable == null || !"true".equals(tableallenable.toString())){
				return null;
			}

			Map<String, Object> map = new HashMap<>();
			tableStyleColumnMap.forEach((key, param) -> {
				Object value = userConfig.get(key);
				if (value != null && StringUtils.isNotEmpty(value.toString())) {
					map.put(param, value);
				}
			});

			return map;
		} catch (Exception e) {
			log.error("getTableStyleMap error", e);
		}

		return null;
	}

	/**
	 * Returns an empty map when the service cannot be created; otherwise it returns whatever the
	 * CA service reports.
	 */
	private static Map<String, Object> getCaConfig() {
		if(caConfigService == null) {
			try{
				caConfigService = (ICAConfigService)TypesContainer.getOrRegisterSingletonInstance("kd.bos.ca.CAConfigServiceImpl");
			}catch (Exception e){
				log.error("CA参数获取失败",e);
				return new HashMap<>();
			}
		}
		return caConfigService.getCaConfig();
	}

	/**
	 * The MC data is a JSON list whose first element holds "time" and "dir". The cached json and
	 * css are reused only while their stored iconfontTime equals that time. Otherwise the json is
	 * fetched over HTTP and cached with Integer.MAX_VALUE as timeout. Any exception, such as an
	 * empty list, is logged and the map is returned as it stands, possibly empty.
	 */
	private static Map<String, String> getIconfontInfoMap(){
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "getIconfontInfoMap")){
			Map<String, String> map = new HashMap<>(2);
			RequestContext rc = RequestContext.get();
			try {
				String iconfontData = getMcIconfontData(rc.getTenantId(), "_tenant_iconfont_config_files_");
				if (span.isRealtime()){
					span.addTag("iconfontInfo",iconfontData);
				}
				// "null" is the marker that getMcIconfontData stores when the MC has no data.
				if (StringUtils.isBlank(iconfontData) || "null".equals(iconfontData)) {
					return null;
				}
				List<Map<String, String>> dataList = (List<Map<String, String>>) SerializationUtils.fromJsonString(iconfontData, List.class);
				Map<String, String> dataMap = dataList.get(0);
				String time = dataMap.get("time");
				String dir = dataMap.get("dir");
				// Ensures a trailing slash, for example "fonts" becomes "fonts/", so that
				// "iconfont.css" is appended inside the folder.
				if (dir != null && !dir.endsWith("/")) {
					dir = dir + "/";
				}
				String beforeTime = "";
				Map<String, String> iconfontMapCache = new HashMap<>();
				String iconfontStr = iconfontcache.get(getIconFontKey(ICONFONT_));
				if (iconfontStr != null) {
					iconfontMapCache = (Map<String, String>) SerializationUtils
							.fromJsonString(iconfontStr, Map.class);
					beforeTime = iconfontMapCache.get("iconfontTime");
				}
				final String json;
				final String cssUrl;
				// A blank stored time never matches, so the first call for a tenant always
				// fetches.
				if (StringUtils.isNotBlank(beforeTime) && beforeTime.equals(time)) {
					json = iconfontMapCache.get("iconfontJson");
					cssUrl = iconfontMapCache.get("iconfontCss");
				} else {
					// The css path is relative for the browser, while the json url gets the full
					// client context path because the server fetches it itself.
					cssUrl = "./isv/" + getISVFromWebClientFiles() + "/iconfont/" + dir + "iconfont.css?v=" + time;
					String url = "isv/" + getISVFromWebClientFiles() + "/iconfont/" + dir + "iconfont.json?v=" + time;
					String contextPath = rc.getClientFullContextPath();// 获取当前域名
					url = contextPath + url;
					json = HttpClientUtils.get(url);
					Map<String, String> iconfontMap = new HashMap<>();
					iconfontMap.put("iconfontTime", time);
					iconfontMap.put("iconfontJson", json);
					iconfontMap.put("iconfontCss", cssUrl);
					iconfontcache.put(getIconFontKey(ICONFONT_),
							SerializationUtils.toJsonString(iconfontMap), Integer.MAX_VALUE);
				}
				map.put("iconfontCssUrl", cssUrl);
				map.put("iconfontJson", json);
			} catch (Exception ex) {
				log.error("获取字体图标出错", ex);

			}
			return map;
		}
	}

	/**
	 * On a cache miss the MC is queried under a class-wide lock. An empty answer is stored as
	 * "null" for 8 hours, so a tenant without fonts is not queried again on every call. The cache
	 * key comes from the request's tenant, while the query uses the tenantId argument.
	 */
	private static String getMcIconfontData(String tenantId, String key) throws Exception{
		String iconFont = getIconFontKey(MC_ICONFONT_DATA_);
		String iconfontData = iconfontcache.get(iconFont);
		if (StringUtils.isEmpty(iconfontData)) {

			synchronized (FormConfigFactory.class) {
				iconfontData = LoginMCService.create().getMCData(tenantId, key);
				if(StringUtils.isEmpty(iconfontData)){
					iconfontData = "null";
				}
				iconfontcache.put(iconFont, iconfontData,  8, TimeUnit.HOURS);
			}
		}

		return iconfontData;
	}

	/**
	 * Key layout is cluster name, then the key, then tenant id, for example "c1" + "_iconfont_" +
	 * "t9".
	 */
	private static String getIconFontKey(String key) {
		return Instance.getClusterName()+ key +  RequestContext.get().getTenantId();
	}


	/**
	 * Falls back to a fixed default ISV name when there is no request context, when no client
	 * files are configured, or when the lookup throws.
	 */
	private static String getISVFromWebClientFiles() {
		String isv = "kingdee";
		RequestContext context = RequestContext.get();
		if (context != null) {
			LoginMCService loginMCService = LoginMCService.create();
			try {
				WebClientFiles clientFiles = loginMCService.getWebClientFiles(context.getTenantId(), "_tenant_iconfont_config_files_");
				if (clientFiles != null) {
					isv = clientFiles.getIsv();
				}
			} catch (Exception ex) {
				log.error("获取ISV失败", ex);
			}
		}
		return isv;
	}

	/**
	 * defaultLang starts as zh_CN and is replaced by each enabled language marked default, so the
	 * last one marked default wins. Each language is sent as code, no and name.
	 */
	private static Map<String, Object> getLangSetting() {
		Map<String, Object> langSetting = new HashMap<>(16);
		List<Map<String, String>> langInfo = new ArrayList<>(10);
		IInteService service = ServiceFactory.getService(IInteService.class);
		List<EnabledLang> langs = service.getMultiLangEnabledLang();
		langSetting.put("defaultLang", "zh_CN");
		for (EnabledLang lang : langs) {
			Map<String, String> cn = new HashMap<>(16);
			cn.put("code", lang.getNumber());
			cn.put("no", lang.getLangCode());
			cn.put("name", lang.getName());
			if (lang.getIsDefault()) {
				langSetting.put("defaultLang", lang.getNumber());
			}
			langInfo.add(cn);
		}
		langSetting.put("langInfo", langInfo);
		return langSetting;
	}

	/**
	 * Skips the check when the show parameter already grants the right or an earlier check
	 * cancelled the open; a non-numeric user id throws.
	 */
	private static void checkShowFormRight(FormShowParameter showParameter, Map<String, Object> ret) {
		//未预先授权且未取消打开时，才校验权限
		if (!showParameter.isHasRight() && ret.get(CANCEL) == null) {
			long userId = Long.parseLong(RequestContext.get().getUserId());
			checkShowFormRightByUserID(showParameter, ret, userId);
		}
	}

	/**
	 * Checks run in this order: anonymous access, gray metadata, the functional permission, the
	 * data rule for an existing bill record, and finally the special data rule when enabled. The
	 * first failure writes cancel, ERROR_403 and a message into ret and returns; passing all
	 * checks leaves ret untouched.
	 */
	public static void checkShowFormRightByUserID(FormShowParameter showParameter, Map<String, Object> ret, long userId) {
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "checkShowFormRightByUserID")){
			boolean orginalAppIdIsEmpty = false;//原始的appId是否为空
			String permItem = showParameter.getPermissionItemId();
			String entityTypeId = getEntityTypeId(showParameter);
			
			String appId = showParameter.getCheckRightAppId();

			String bizAppId;
			// Without an explicit app, the business app comes from the form config's app number,
			// or from the form number when that is blank. The flag set here later chooses the
			// looser permission check.
			if (StringUtils.isBlank(appId)) {
				orginalAppIdIsEmpty = true;
				FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);
				if(StringUtils.isBlank(fc.getBizAppNumber())){
					bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
				}else {
					bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
				}
			} else {
				bizAppId = AppMetadataCache.getAppInfo(appId).getId();
			}

			span.addTag("entityTypeId", entityTypeId);
			span.addTag("bizAppId", bizAppId);
			span.addTag("permItem", permItem);
			PermissionControlType permControlType = EntityMetadataCache
					.getPermissionControlType(entityTypeId);
			// User id -1 returns early only when the entity's control type allows anonymous users.
			if (userId == -1 && permControlType != null && permControlType.isAnonymousUserControl()) {
				return;// 匿名用户时
			}

			// The group is looked up by the explicit check-right app id, not by the derived
			// bizAppId.
			Map<String/*appid*/, String/*appgroupid*/> map = GrayStrategy.getUserAppGroup(
					RequestContext.get().getUserId(), RequestContext.get().getAccountId());
			String appgroup = map.get(appId);
			
			// An entity listed as gray metadata of the user's app group skips all further checks.
			if (appgroup != null) {
				// 灰度应用不需要校验相关权限
				MetaGrayService mgs = new MetaGrayService();
				List<MetaGrayInfo> list = mgs.getGrayInfoByGroup(appgroup);
				if (!CollectionUtils.isEmpty(list)) {
					for (MetaGrayInfo mg : list) {
						if (entityTypeId.equals(mg.getNumber())) {
							//如果查看到当前实体属于某个灰度版元数据则直接返回，不进行业务应用等的权限判断
							return;
						}
					}
				}
			}
			boolean hasPerm = false;
			// The exact check runs only with an explicit app id and when PERM_IGNORE_CHECKAPP is
			// not true; otherwise the item is checked for the entity without matching the app.
			if(!orginalAppIdIsEmpty && 
					(showParameter.getCustomParam(PERM_IGNORE_CHECKAPP) == null || !(Boolean)showParameter.getCustomParam(PERM_IGNORE_CHECKAPP))){
				//有AppId的场景下，精确检测权限
				hasPerm = PermissionServiceHelper.hasSpecificPerm(userId, bizAppId, entityTypeId, permItem);
			}else {
				//无AppId时使用不检测业务应用权限的接口进行校验
				Set<String> pPermItems = new HashSet<>(1);
				pPermItems.add(permItem);
				Map<String, Boolean> resultMap = PermissionServiceHelper.checkMultiPermItemInfos(userId, entityTypeId, pPermItems, false);
				// A null or empty result leaves hasPerm false, so the open is refused.
				if(!CollectionUtils.isEmpty(resultMap)) {
					hasPerm = resultMap.get(permItem);
				}
			}	
			if (!hasPerm) {
				ret.put(CANCEL, Boolean.TRUE);
				ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
				ret.put(CANCELMESSAGE, getPermForbidMessage(permItem, entityTypeId, bizAppId));
				return;
			}
			
			Object pkId = null;
			// Only a bill carries a record key; list and other forms stop after the functional
			// check.
			if(showParameter instanceof BillShowParameter) {
				BillShowParameter billParam = (BillShowParameter)showParameter;
				String entityId = billParam.getFormConfig().getEntityTypeId();
				MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
				// Converts the pk to the entity's primary key type before the existence query and
				// the filters below.
				int dbType = entityType.getPrimaryKey().getDbType();
				pkId = DbTypeConverter.safeConvert(dbType, billParam.getPkId());
				if (pkId != null) {
					// A key whose record no longer exists is treated like a new bill, so no data
					// rule is checked.
					boolean exists = QueryServiceHelper.exists(entityTypeId, pkId);
					
					if (!exists) {
						//如果pkId有值，但是对应的数据已经不存在了，按无主键处理
						pkId = null;
					}
				}
			}
			if(pkId == null){
				return;// no primary key: the data rule is not checked.
			}

			// The data rule is matched against a filter on this one record id.
			QFilter[] qfilters = new QFilter[] { new QFilter("id", "=", pkId) };
			PermissionService permissionService = (PermissionService) ServiceFactory
					.getService(PermissionService.class);
			hasPerm = permissionService.matchDataRule(userId, bizAppId, entityTypeId, permItem, qfilters);

			if (!hasPerm) {
				ret.put(CANCEL, Boolean.TRUE);
				ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
				ret.put(CANCELMESSAGE, getDataPermForbidMessage(permItem, entityTypeId));
				return;
			}
			//特殊数据权限校验默认关闭，仅在该系统属性为true时校验
			boolean specialDataRuleDisable = Boolean.parseBoolean(System.getProperty(SPECIALDATARULEDISABLE, "false"));
			if (!specialDataRuleDisable) {
				return;
			}

			// Passes when no special rule applies or the record satisfies it.
			hasPerm = matchSpecialDataRule(permItem, entityTypeId, bizAppId, pkId,
					permissionService);
			if(hasPerm)return;
			ret.put(CANCEL, Boolean.TRUE);
			ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
			ret.put(CANCELMESSAGE, getSpecialDataPermForbidMessage(permItem, entityTypeId));
		}

	}
	
	/**
	 * Flags every list page of the given users that has a permission item. The change lasts
	 * because visitAllPage writes each visited parameter back to the page cache.
	 */
	public static void cancelShowFormDataRights(List<Long> userIds){
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "cancelShowFormDataRights")){
			List<FormShowParameter> list = new ArrayList<>();
			visitAllPage(userIds, (showParameter,userId) -> {
				if(showParameter instanceof ListShowParameter){
					list.add(showParameter);
					showParameter.setCancelDataRight(true);
				}
			});
			log.info("【cancelShowFormDataRights】 total FormShowParameter: useIds count {}, 【cancelShowFormDataRights】 total FormShowParameter {}",
					userIds.size(), list.size());
		}
	}

	/**
	 * Applies to every user with a session in the current account.
	 */
	public static void cancelShowFormDataRightsByAllUser(
			List<Map<String, String>> entityIds) {
		List<Long> userIds = getAllUserIds();
		cancelShowFormDataRights(userIds, entityIds);
	}

	/**
	 * Each map entry is read as bizAppId to entityTypeId and joined as "app|entity"; for example
	 * {"a1": "bd_x"} gives "a1|bd_x". A list page is flagged when its own resolved business app
	 * and entity form a key in this set. An empty entity or user list does nothing.
	 */
	public static void cancelShowFormDataRights(List<Long> userIds, List<Map<String, String>> entityIds){
		if(CollectionUtils.isEmpty(entityIds)){
			return;
		}
		if(CollectionUtils.isEmpty(userIds)){
			return;
		}
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "cancelShowFormDataRights")){
			Set<String> set = new HashSet<>(entityIds.size());
			for(Map<String, String> entityId :entityIds){
				for(Map.Entry<String, String> keyValue : entityId.entrySet()){
					String key = keyValue.getKey() + "|" + keyValue.getValue();
					set.add(key);
				}
			}

			List<FormShowParameter> list = new ArrayList<>();
			visitAllPage(userIds, (showParameter,userId) -> {
				if(showParameter instanceof ListShowParameter){
					// Resolves the business app the same way checkShowFormRightByUserID does, so
					// that the keys line up with what the permission check used.
					String entityTypeId = getEntityTypeId(showParameter);

					String appId = showParameter.getCheckRightAppId();
					String bizAppId;
					if (StringUtils.isBlank(appId)) {
						FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);
						if(StringUtils.isBlank(fc.getBizAppNumber())){
							bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
						}else {
							bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
						}
					} else {
						bizAppId = AppMetadataCache.getAppInfo(appId).getId();
					}
					String key = bizAppId + "|" + entityTypeId;
					if(set.contains(key)){
						list.add(showParameter);
						showParameter.setCancelDataRight(true);
					}
				}
			});
			log.info("【cancelShowFormDataRights】 total FormShowParameter: useIds count " + userIds.size() + " entityids count "
					+ entityIds.size() + "【cancelShowFormDataRights】 total FormShowParameter:" + list.size() );
		}
	}
	
	/**
	 * Sets cancelRight to 1 only where it is 0, leaving any other value alone; the logged count
	 * includes every visited page.
	 */
	public static void cancelShowFormRights(List<Long> userIds) {
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "cancelShowFormRights")){
			List<FormShowParameter> list = new ArrayList<>();
			visitAllPage(userIds,(formShowParameter,userId) -> {
				list.add(formShowParameter);
				if (formShowParameter.getCancelRight() == 0) {
					formShowParameter.setCancelRight(1);
				}
			});
			log.info("【cancelShowFormRights】 total FormShowParameter:" + list.size());
		}
	}
	
	/**
	 * Sessions of the current account are grouped by user, and users without a session are
	 * skipped. For each session, it walks the root pages and their page ids. Each page's show
	 * parameter is read from the form-pagecache region "<accountId>.pagecache.<pageId>". Only
	 * parameters that have a permission item reach the consumer, and each of those is written back
	 * with the page-cache timeout.
	 */
	private static void visitAllPage(List<Long> userIds,ObjLongConsumer<FormShowParameter> consumer) {
		if (CollectionUtils.isEmpty(userIds)) {
			return;
		}
		log.info("【visitAllPage】 user count:" + userIds.size() + " user[0]=" + userIds.get(0));
		Map<Long, List<SessionInfo>> mapUserSession = getAllUserSession();
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(FORM_PAGECACHE,new DistributeCacheHAPolicy(true, true));
		String accountId = CacheKeyUtil.getAcctId();
		for(Long userId : userIds ) {
			if ( !  mapUserSession.containsKey(userId )) {
				continue;
			}
			for(SessionInfo sessionInfo:mapUserSession.get(userId)) {
				List<String> rootPageList = RootPageCache.getRootPageIds(sessionInfo.getGloableSessionId());
				for(String rootPage: rootPageList) {
					List<String> pageIds = null;
					try {
						// A root whose page list cannot be read, for example because its session
						// is expired, is skipped.
						pageIds = RootPageCache.getPageIds(rootPage);
					}catch(Exception e) {
						//有些session已经过期或失效了，不处理
						continue;
					}
					for(String pageId : pageIds) {
						String regionKey = accountId + ".pagecache."+pageId;
						String formShowParamterKey = FormShowParameter.class.getSimpleName();
						String parameter = cache.get(regionKey, formShowParamterKey);
						if (StringUtils.isNotBlank(parameter)) {
							FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
							// endInit is called on the deserialized parameter before its
							// permission item is read or it is handed to the consumer.
							formShowParameter.endInit();
							if(StringUtils.isNotEmpty(formShowParameter.getPermissionItemId())) {
								consumer.accept(formShowParameter, userId);
								cache.put(regionKey, formShowParamterKey, FormShowParameter.toJsonString(formShowParameter),CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Groups sessions by numeric user id; a user logged in twice gets a list of two sessions.
	 */
	private static Map<Long, List<SessionInfo>> getAllUserSession(){
		List<SessionInfo> sessionIds = SessionQuery.getUserSessions(RequestContext.get().getAccountId());
		Map<Long,List<SessionInfo>> mapUserSession = new HashMap<>();
		for(SessionInfo sessionInfo:sessionIds){
			Long userId = Long.parseLong(sessionInfo.getUserId());
			List<SessionInfo> list;
			if(!mapUserSession.containsKey(userId)){
				list = new ArrayList<>();
				mapUserSession.put(userId, list);
			}else {
				list = mapUserSession.get(userId);
			}
			list.add(sessionInfo);
		}
		return mapUserSession;
	}
	
	/**
	 * Uses a set so that a user with several sessions appears once.
	 */
	private static List<Long> getAllUserIds(){
		List<SessionInfo> sessionIds = SessionQuery.getUserSessions(RequestContext.get().getAccountId());
		Set<Long> userIdSet = new HashSet<>(128);
		for(SessionInfo sessionInfo:sessionIds){
			Long userId = Long.parseLong(sessionInfo.getUserId());
			userIdSet.add(userId);
		}
		return new ArrayList<>(userIdSet);
	}
	
	private static boolean checkEntityMaxData(String entityTypeId) {
		boolean ifMaxData = false;
		String tableName =EntityMetadataCache.getDataEntityType(entityTypeId).getAlias();
		if(StringUtils.isNotEmpty(tableName)) {
			return LicenseServiceHelper.checkEntityMaxData(entityTypeId);
		}
		return ifMaxData;
	}
	/**
	 * 获取实体ETypeId 
	 * @param showParameter
	 * @return
	 */
	private static String getEntityTypeId(FormShowParameter showParameter) {
		String entityTypeId = null;
		if (showParameter instanceof ListShowParameter) {
			String formId = ((ListShowParameter) showParameter).getBillFormId();
			if (StringUtils.isBlank(formId)) {
				entityTypeId = showParameter.getFormId();
			} else {
				entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
			}
		} else if ((showParameter instanceof BillShowParameter) || (showParameter instanceof MobileFormShowParameter)) {
			entityTypeId = showParameter.getFormConfig().getEntityTypeId();
		} else {
			entityTypeId = showParameter.getFormId();
		}
		return entityTypeId;
	}
	
	/**
	 * Returns "" when loading fails, when the item is missing, or when it has no localized name.
	 */
	private static String getPermItemNameById(String permItemId) {

		DynamicObject permitem = null;
		try {
			permitem = BusinessDataServiceHelper.loadSingleFromCache(permItemId, "perm_permitem", "name");
		} catch (Exception e) {
			log.warn(e);
		}
		if (null == permitem) {
			return "";
		}
		ILocaleString nameLs = permitem.getLocaleString("name");
		if (nameLs != null) {
			return nameLs.getLocaleValue();
		}
		return "";
	}

	/**
	 * Two fixed item ids get their own message with op keys new and modify; any other item is
	 * named through its record and logged as query. Each call also writes an over-permission
	 * security log with status "0". It passes org 0, which buildLogInfo replaces with the request
	 * org.
	 */
	private static String getPermForbidMessage(String permItem, String formId, String bizAppId) {
		FormConfig config = FormMetadataCache.getFormConfig(formId);
		String formName = config.getCaption().toString();
		String permForbid = "";
		MultiLangEnumBridge opName = null;
		String opKey = "";
		if ("47156aff000000ac".equals(permItem)) {
			permForbid = String.format(
					ResManager.loadKDString("无“%1$s”的“新增”权限，请联系管理员。", "FormConfigFactory_6", BOS_FORM_MVC), formName);
			opName = new MultiLangEnumBridge("新增", "FormConfigFactory_9", BOS_FORM_MVC);
			opKey = "new";
			
		} else if ("4715a0df000000ac".equals(permItem)) {
			permForbid = String.format(
					ResManager.loadKDString("无“%1$s”的“修改”权限，请联系管理员。", "FormConfigFactory_7", BOS_FORM_MVC), formName);
			opName = new MultiLangEnumBridge("修改", "FormConfigFactory_10", BOS_FORM_MVC);
			opKey = "modify";
		} else {
			String permItemName = getPermItemNameById(permItem);
			permForbid = String.format(ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "FormConfigFactory_8", BOS_FORM_MVC),
					formName, permItemName);
			opName = new MultiLangEnumBridge("查询", "FormConfigFactory_11", BOS_FORM_MVC);
			opKey = "query";
		}
		
		LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION,
				buildLogInfo(permForbid, 0L, bizAppId, formId, opKey, opName, "0"));

		return permForbid;
	}

	/**
	 * Builds the operation log entry from the request context; a null or zero orgId falls back to
	 * the request's org.
	 */
	private static AppLogInfo buildLogInfo(String msg, Long orgId, String bizAppId, String entityId, String opKey, MultiLangEnumBridge opName, String status) {
		OpLogAppInfo logInfo = new OpLogAppInfo();
		logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
		logInfo.setBizAppID(bizAppId);
		logInfo.setBizObjID(entityId);
		if(orgId == null || Long.compare(0L, orgId) == 0) {
			logInfo.setOrgID(RequestContext.get().getOrgId());
		}else {
			logInfo.setOrgID(orgId);
		}
		TimeService timeService = new TimeService();
		logInfo.setOpTime(timeService.getCurrentSystemTime());
		logInfo.setClientType(RequestContext.get().getClient());
		logInfo.setClientIP(RequestContext.get().getLoginIP());
		logInfo.setOpName(opKey , opName);
		logInfo.setOpDescription(msg);
		logInfo.setStatus(status);
		
		return logInfo;
	}

	/**
	 * Uses the same item id split as getPermForbidMessage to choose the operation name, but writes
	 * no log.
	 */
	private static String getDataPermForbidMessage(String permItem, String formId) {
		FormConfig config = FormMetadataCache.getFormConfig(formId);
		String formName = config.getCaption().toString();
		String permForbid = "";
		String operateName = "";
		if ("47156aff000000ac".equals(permItem)) {
			operateName = ResManager.loadKDString("新增", "FormConfigFactory_9", BOS_FORM_MVC);
			
		} else if ("4715a0df000000ac".equals(permItem)) {
			operateName = ResManager.loadKDString("修改", "FormConfigFactory_10", BOS_FORM_MVC);
		} else {
			operateName = ResManager.loadKDString("查询", "FormConfigFactory_11", BOS_FORM_MVC);
		}
		permForbid = String.format(ResManager.loadKDString("很抱歉。您没有[%1$s][%2$s]的数据规则权限，请联系管理员。", "FormConfigFactory_12", BOS_FORM_MVC),
				operateName, formName);
		return permForbid;
	}

	/**
	 * Only the one modify item id checks the modify rule; every other item checks view. A null
	 * filter means no special rule applies, so the method passes. Otherwise the record must
	 * satisfy both the rule filter and the id filter.
	 */
	private static boolean matchSpecialDataRule(String permItem, String entityTypeId, String bizAppId, Object pkId,
												PermissionService permissionService) {
		// 修改/查看权限
		StringBuilder sbNotMatchTips = new StringBuilder();
		String operationKey = "view";
		if("4715a0df000000ac".equals(permItem)) {
			operationKey="modify";
		}
		QFilter specialDataPermFilter = permissionService.getOperationRuleFilter(bizAppId,
				entityTypeId, operationKey, sbNotMatchTips);
		if(specialDataPermFilter!=null) {
			List<QFilter> allFilterList=new ArrayList<>();
			allFilterList.add(specialDataPermFilter);
			allFilterList.add(new QFilter("id","=",pkId));//单据主键过滤
			//判断pkId是否在specialDataPermFilter中
			return QueryServiceHelper.exists(entityTypeId,allFilterList.toArray(new QFilter[0]));
		}
		
		return true;
	}

	/**
	 * Only the modify item gets its own name; every other item, including the one used for new, is
	 * reported as query.
	 */
	private static String getSpecialDataPermForbidMessage(String permItem, String formId) {
		FormConfig config = FormMetadataCache.getFormConfig(formId);
		String formName = config.getCaption().toString();
		String permForbid = "";
		String operateName = "";
		if ("4715a0df000000ac".equals(permItem)) {
			operateName = ResManager.loadKDString("修改", "FormConfigFactory_10", BOS_FORM_MVC);
		} else {
			operateName = ResManager.loadKDString("查询", "FormConfigFactory_11", BOS_FORM_MVC);
		}
		permForbid = String.format(ResManager.loadKDString("很抱歉。您没有[%1$s][%2$s]的特殊数据权限，请联系管理员。", "FormConfigFactory_13", BOS_FORM_MVC),
				operateName, formName);
		return permForbid;
	}

	/**
	 * No guide configured means no keys are added. With no saved "<guide>.guidesetting", the guide
	 * is shown. It is also shown when the saved formId differs from this form, and isUserGuide is
	 * false when it matches. For example, a saved formId "a" opened from form "b" shows the guide.
	 */
	private static void setUserGuide(FormShowParameter showParameter, Map<String, Object> ret) {
		String userGuide = showParameter.getFormConfig().getUserGuide();
		if(userGuide == null) {
			return;
		}
		String guideSetting = getSetting(userGuide + ".guidesetting");

		if(StringUtils.isBlank(guideSetting)){
			ret.put(IS_USER_GUIDE, Boolean.TRUE);
			ret.put("userGuide", userGuide);
			return;
		}
		
		Map<String, Object> setMap = (Map<String, Object>) SerializationUtils.fromJsonString(guideSetting, Map.class);
		if(!setMap.get("formId").toString().equals(showParameter.getFormId())){
			ret.put(IS_USER_GUIDE, Boolean.TRUE);
			ret.put("userGuide", userGuide);
		} else {
			ret.put(IS_USER_GUIDE, Boolean.FALSE);
		}
	}

	/**
	 * Merges the form's own setting with its F7 setting; on a duplicate key the F7 value wins.
	 * Both blank returns null rather than an empty map.
	 */
	private static Map<String, Object> getSetting(FormShowParameter showParameter) {
		long userId = Long.parseLong(RequestContext.get().getUserId());
		String formSetting = UserConfigServiceHelper.getSetting(userId, showParameter.getSettingKey());
		String F7Setting = UserConfigServiceHelper.getSetting(userId, getF7SettingKey(showParameter));
		if (StringUtils.isBlank(formSetting) && StringUtils.isBlank(F7Setting)) {
			return null;
		} else {
			Map<String, Object> settingMap = new HashMap<>();
			if (!StringUtils.isBlank(formSetting)) {
				Map<String, Object> formMap = (Map<String, Object>) SerializationUtils.fromJsonString(formSetting,
						Map.class);
				settingMap.putAll(formMap);
			}
			if (!StringUtils.isBlank(F7Setting)) {
				Map<String, Object> baseDataMap = (Map<String, Object>) SerializationUtils.fromJsonString(F7Setting,
						Map.class);
				settingMap.putAll(baseDataMap);
			}
			return settingMap;
		}

	}

	/**
	 * The F7 key is the form id followed by "F7Setting", for example "bd_x" gives "bd_xF7Setting".
	 */
	private static String getF7SettingKey(FormShowParameter showParameter) {
		String formId = showParameter.getFormId();
		String settingKey = formId + "F7Setting";
		return settingKey;
	}

	private static String getSetting(String key) {
		return UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()), key);
	}
	
	/**
	 * Returns "" when no user record is found in the cache.
	 */
	private static String getCurrentUserEid() {
		DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache(
				Long.valueOf(Long.parseLong(RequestContext.get().getUserId())), "bos_user", "eid");
		if (userObj == null) {
			return "";
		} else {
			return userObj.getString("eid");
		}
		
	}
	
	@SuppressWarnings("unused")
	private static void putConfigCSRFToken(Map<String,Object> ret) {
		String kdCsrfToken = kd.bos.session.SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
		if(kd.bos.util.StringUtils.isNotEmpty(kdCsrfToken)) {
			ret.put("kd-csrf-token", kdCsrfToken);
		}
	}
	
	/**
	 * Refuses any entity on the product form blacklist, with ERROR_403 and the product-mode
	 * message, which also writes a security log. It does not stop its caller; the cancel flag does
	 * that.
	 */
	private static void checkProductModelRight(FormShowParameter showParameter,Map<String, Object> ret) {
		try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "checkProductModelRight")){
			String entityTypeId = getEntityTypeId(showParameter);
			String appId = showParameter.getCheckRightAppId();
			String permItem = showParameter.getPermissionItemId();
			String bizAppId;
			if (StringUtils.isBlank(appId)) {
				FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);
				if(StringUtils.isBlank(fc.getBizAppNumber())){
					bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
				}else {
					bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
				}
			} else {
				bizAppId = AppMetadataCache.getAppInfo(appId).getId();
			}
			if(span.isRealtime()){
				span.addTag("formId", entityTypeId);
				span.addTag("bizAppId", bizAppId);
				span.addTag("permItem", permItem);
			}
			//产品黑名单校验
			ProductSettingService productSettingService = (ProductSettingService) ServiceFactory.getService(ProductSettingService.class);
			
			List<String> formBlackList = productSettingService.getFormBlackList();
			
			if(formBlackList!=null && !formBlackList.isEmpty() && StringUtils.isNotBlank(entityTypeId) && formBlackList.contains(entityTypeId)) {
				ret.put(CANCEL, Boolean.TRUE);
				ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
				ret.put(CANCELMESSAGE, getProductModelForbidMessage(permItem, entityTypeId, bizAppId));
			}
		}
		
	}
	
	/**
	 * The message text is the same for every item; the item only chooses the op key (new, modify
	 * or query) written into the security log.
	 */
	private static String getProductModelForbidMessage(String permItem, String formId, String bizAppId) {
		String productModelMsg = ResManager.loadKDString("访问页面失败，当前版本不支持该功能，请更换产品模式。","FormConfigFactory_0", BOS_FORM_MVC);
		MultiLangEnumBridge opName = null;
		String opKey = "";
		if ("47156aff000000ac".equals(permItem)) {			
			opName = new MultiLangEnumBridge("新增", "FormConfigFactory_9", BOS_FORM_MVC);
			opKey = "new";			
		} else if ("4715a0df000000ac".equals(permItem)) {
			opName = new MultiLangEnumBridge("修改", "FormConfigFactory_10", BOS_FORM_MVC);
			opKey = "modify";
		} else {
			opName = new MultiLangEnumBridge("查询", "FormConfigFactory_11", BOS_FORM_MVC);
			opKey = "query";
		}
		LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION,buildLogInfo(productModelMsg, 0L, bizAppId, formId, opKey, opName,"0"));		
		return productModelMsg;
	}
	
	/**
	 * Rewrites only null or "bos". The form config comes from the show parameter, or is reloaded
	 * by form id, where a list prefers its bill form id. A non-blank business app number gives
	 * "bos.<number>", for example "fi" becomes "bos.fi". Otherwise the input is returned
	 * unchanged, so null stays null.
	 */
	private static String getAppId(String appId,FormShowParameter showParameter) {
		if(appId == null || "bos".equals(appId)) {
			FormConfig formConfig=showParameter.getFormConfig();
			
			String formId = showParameter.getFormId();
			if(formConfig==null) {
				//formConfig为空时，按表单标识（列表优先取单据标识）重新获取
				if(showParameter instanceof ListShowParameter) {
					String billFormId = ((ListShowParameter)showParameter).getBillFormId();
					if(StringUtils.isNotBlank(billFormId)) {
						formId = billFormId;
					}
				}
				if(StringUtils.isNotBlank(formId)) {
					formConfig = FormMetadataCache.getFormConfig(formId);
				}
			}
			
			//按表单所属业务应用确定后台服务的appId
			String bizAppNumber = (formConfig==null) ? "":formConfig.getBizAppNumber();
			if(StringUtils.isNotBlank(bizAppNumber)) {
				appId = String.format("%s.%s", "bos", bizAppNumber);
			}
		}
		return appId;
	}

	/**
	 * Keeps a per-form "true"/"false" flag under one hash key per cluster, tenant and account. On
	 * the first visit the flag is written only if ret already has a minorVersion. Later, while tab
	 * layout is disabled and the flag is true, ret gets a new timestamp minorVersion and the flag
	 * is set to false. Any Throwable is logged and ret is returned as it stands.
	 */
	private static void updateTabLayout(Map<String, Object> ret) {
		String formId = (String)ret.get("formId");
		if (StringUtils.isBlank(formId)){
			return;
		}
		try {
			String tabLayoutKey = getTabLayoutKey();
			if (!iconfontcache.contains(tabLayoutKey)) {
				if (ret.get(MINOR_VERSION) != null) {
					Map<String, String> mapVal = new HashMap<>(1);
					mapVal.put(formId, String.valueOf(true));
					iconfontcache.put(tabLayoutKey, mapVal, TABLAYOUT_CACHE_TIMEOUT);
				}
				return;
			}
			// Reads this form's field from the hash; a list that is empty or starts with null
			// means the form has no flag yet.
			List<String> cacheVal = iconfontcache.get(tabLayoutKey, formId);
			if (cacheVal == null || cacheVal.isEmpty() || cacheVal.get(0) == null) {
				return;
			}
			if (!TabLayoutUtil.enable() && Boolean.parseBoolean(cacheVal.get(0))) {
				ret.put(MINOR_VERSION, System.currentTimeMillis());
				Map<String, String> mapVal = new HashMap<>(1);
				mapVal.put(formId, String.valueOf(false));
				iconfontcache.put(tabLayoutKey, mapVal, TABLAYOUT_CACHE_TIMEOUT);
				return;
			}
		}catch (Throwable ignored){
			log.error(ignored);
		}
	}

	/**
	 * Key layout is "<cluster>_<tenant>_<account>_tablayout".
	 */
	private static String getTabLayoutKey(){
		return Instance.getClusterName() + "_" + RequestContext.get().getTenantId() + "_"
				+ RequestContext.get().getAccountId() + _TABLAYOUT;
	}
}
