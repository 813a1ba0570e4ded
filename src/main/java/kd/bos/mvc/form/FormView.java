/*
 * Builds and drives one page's server-side view. initialize stores the show parameter and
 * registers the page's services into the shared services map, including the controller, data
 * model, client proxy, binder and plugin proxy. It then fires plugin initialization and may
 * refresh an expired page cache. Controls are resolved lazily from an index built from the form's
 * root control, and plugins get a chance to supply controls first. Operations are taken from
 * metadata, given option variables and run inside an archive route. showForm and close decide how
 * child pages open and close and queue the matching actions on the client proxy. They share the
 * page cache, the main view's tab counter and the current session's view registry.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.operate.interaction.KDAfterExecuteOperationException;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.IFormDataBinder;
import kd.bos.form.IFormUpdateViewService;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.IPrivacyService;
import kd.bos.form.OperateParameter;
import kd.bos.form.ShowType;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.IFormMutexService;
import kd.bos.form.operate.IFormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.mvc.cache.TempShowParamCache;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IBaseDataService;
import kd.bos.service.IFullTextIndexService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataService;
import kd.bos.servicehelper.filter.FullTextIndexService;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.upload.UploadOption;
import kd.sdk.annotation.SdkPublic;

/**
 * FormView 只提供所有Form类型共同的功能，例如跟数据无关的功能。
 * 
 * 数据相关的功能，请放到FormModel中
 */
@KSObject
@SdkPublic
public class FormView extends AbstractFormView {

	private static final Log log = LogFactory.getLog("FormView");

	/**
	 * Span type names used to group trace spans for view lifecycle calls and for operation calls.
	 */
	private static final String SPAN_TYPE_NAME = "formview"; 
	private static final String SPAN_TYPE_OPERATE="operate";
    
    /**
     * Variable keys carried from an OperateParameter into the option, and from there into the
     * operation's own parameters.
     */
    private static final String OPERATE_SOURCENAME ="sourceName";
    
    private static final String OPERATE_SOURCEEVENT ="sourceEvent";
	
	/**
	 * Key of the sub main tab control looked up on an app or parent view; the same value is used
	 * as the open target key when a page opens inside that tab.
	 */
	private static final String SUB_MAIN_TAB = "_submaintab_";

	/**
	 * Target key used when a page must open as a tab of the main view.
	 */
	private static final String MAIN_VIEW_TAB = "tabap";

	private static final String BOS_FORM_MVC = "bos-form-mvc";

	/**
	 * Page-cache key on the main view holding the count of opened tabs; showForm and
	 * closeClientForm read a missing value as 3.
	 */
	private static final String SUBMAINTAB_COUNT = "_submaintab_count_";

	/**
	 * Keys with this prefix, in any case, make getControl return a fresh TabPage that is not
	 * cached.
	 */
	private static final String TABLAYOUT_TABPAGE_PREFIX = "TABLAYOUT_TABPAGE_";
	
	/**
	 * Page-cache marker that getActionResult sets during a loadData operation; a later call that
	 * finds it blank only logs a warning.
	 */
	private static final String BOS_OPEN_DONE = "bos_open_done";
	
	/**
	 * Root control, loaded once by getRootControl and indexed into cacheControls.
	 */
	private FormRoot formRoot;
	
	private static final String APP_IMAGE_URL="appImageUrl";

	/**
	 * Views returned by getView, keyed by page id; the map is created on the first call that
	 * misses.
	 */
	private Map<String, IFormView> mapFormViews;

	/**
	 * Parameters merged into every operation run by invokeOperation, before the source name and
	 * event are applied.
	 */
	protected Map<String, Object> operateParameters = new HashMap<>();

	/**
	 * Last operation resolved by getOperation, reused while the same key is asked for again.
	 */
	protected FormOperate formOperate;

	/**
	 * When true, initiPluginProxy registers none of the plugins created from the show parameter.
	 */
	private boolean ignorePlugin = false;

	/**
	 * When true, the expiry refresh in initiService and refreshIfMeetExpireThreshold is skipped.
	 */
	private boolean releasing = false;

	private boolean isDestoryFlag = false;

	/**
	 * Snapshot of the root page's child page ids. It is non-null only while getRootControl builds
	 * the control index, and existView answers from it during that time.
	 */
	private Set<String> rootPageChilds = null;
	/**
	 * Custom-param key; a TRUE value makes getAllPerItems check permissions with an empty app id.
	 */
	private static final String PERM_IGNORE_CHECKAPP = "PERM_IGNORE_CHECKAPP";

	@KSMethod
	public String getFormId() {
		return getFormShowParameter().getFormId();
	}

	/**
	 * Stores the serialized show parameter in the page cache under the parameter class's simple
	 * name, so a changed expire time persists.
	 */
	@KSMethod
	public void cacheFormShowParameter() {
		IPageCache cache = getService(IPageCache.class);
		cache.put(FormShowParameter.class.getSimpleName(), getFormShowParameter().toString());
	}
	
	
	/**
	 * The show parameter is set before initiService because the factories it calls read the form
	 * id, entity id and app id from it.
	 */
	@Override
	public void initialize(FormShowParameter formShowParameter) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormView.initialize");) {
			this.formShowParameter = formShowParameter;
			initiService();
		}
	}

	
	/**
	 * Order matters: the plugin proxy is registered after the binder and default value provider.
	 * fireInitialize runs only after every service here is added, so plugins see the full set, and
	 * initPluginManager runs after that.
	 */
	protected void initiService() {
		addService(IFormController.class, createFormController());
		addService(IDataModel.class, createDataModel());
		IClientViewProxy clientViewProxy = new ClientViewProxy(getService(IPageCache.class), this);
		addService(IClientViewProxy.class, clientViewProxy);
		addService(RuleContainer.class, new FormRuleContainer(this));
		addService(ITimeService.class, new TimeService());
		addService(IUserService.class, new UserService());
		addService(IFormMutexService.class, new FormMutexService(this));
		addService(IFormDataBinder.class, createFormDataBinder());
		addService(IBaseDataService.class, new BaseDataService());
		addService(IDefValueProvider.class, createFormDefValueProvider());
		
		initiPluginProxy();
		addService(IFullTextIndexService.class, new FullTextIndexService());
		addService(IFormUserConfig.class, new FormUserConfig(this));
		addService(IFormUpdateViewService.class, new FormUpdateViewService(this));
		addService(IPrivacyService.class, new PrivacyService(this));
		
		fireInitialize();
		initPluginManager();

		// A view rebuilt only for release does not touch expiry or the cache.
		if (!releasing) {
			//初始化插件后验证超期，超期后重置查询时间为当前时间
			refreshIfMeetExpireThreshold();
		}
	}

	/**
	 * 超期后重置缓存，相当于页面关闭重开 刷新缓存中的FormShowParameter，将查询时间改为当前时间
	 * 主界面超期时子界面一起刷新
	 */
	protected void refreshIfMeetExpireThreshold() {
		// Acts only when the parameter reports the expire threshold is met. It resets the expire
		// time to now, flags the data model, and shortens the page cache's lifetime. It then
		// re-caches the parameter so the new time is kept.
		FormShowParameter showParameter = this.getFormShowParameter();
		if (showParameter != null && !releasing && showParameter.isMeetExpireThreshold()) {
			showParameter.setCacheExpireTime(System.currentTimeMillis());
			IDataModel dm = getService(IDataModel.class);
			if (dm instanceof FormDataModel) {
				//超期后一定设置标记
				((FormDataModel) dm).setCacheExpireAfter(true);
			}
			IPageCache pageCache = getService(IPageCache.class);
			// 缓存超期后，将缓存过期时间设置短一些
			pageCache.expireAfter(CacheKeyUtil.getPageCacheKeyTimeout());
			cacheFormShowParameter();
			//主界面刷新子界面
			String pageId = showParameter.getPageId();
			String rootPageId = showParameter.getRootPageId();
			// Only a root page, whose page id equals its root page id, goes on to refresh the
			// expire time of its child pages.
			if (!pageId.equals(rootPageId)) {
				return;//子界面不刷新
			}
			RootPageCache.refeshChildPageCacheExpire(rootPageId); //子界面超期时间一起刷新
		}
	}
	
	/**
	 * Reads another page's show parameter from the current session and returns its service app id.
	 */
	public String getServiceAppId(String pageId) {
		FormShowParameter formShowParameter = SessionManager.getCurrent().getFormShowParameter(pageId);
		return formShowParameter.getServiceAppId();
	}


	protected void fireInitialize() {
		getPluginProxy().fireInitialize();
	}
	
	@KSMethod
	public void activate() {
		// A config carrying a cancel entry is handled by isShowCancelMessage, which shows a
		// replacement form or an error, and the activate action is not queued.
		Map<String, Object> config = FormConfigFactory.createConfig(getFormShowParameter());
        if(isShowCancelMessage(config)) {
      		return;
      	}
		((IClientViewProxy) getService(IClientViewProxy.class)).addAction("activate", config);
	}
	
	/**
	 * Controls are released first, then the model. The page-release event fires while the plugin
	 * proxy is still registered, because it is fetched from services. The services map is cleared
	 * only after that.
	 */
	protected void release() {
		for (Map.Entry<String, Control> entry : cacheControls.entrySet()) {
			Control ctl = entry.getValue();
			ctl.release();
		}
		((FormDataModel) getModel()).release();
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		pluginProxy.firePageRelease(new EventObject(this));
		services.clear();		
	}


	/**
	 * Plugins from the show parameter are registered before the proxy is bound to this view; with
	 * ignorePlugin set, the proxy starts empty.
	 */
	protected void initiPluginProxy() {
		FormViewPluginProxy pluginProxy = createPluginProxy();
		addService(FormViewPluginProxy.class, pluginProxy);
       
		if (!ignorePlugin) {
			pluginProxy.registerPlugins(getFormShowParameter().createPlugin());
		}
		pluginProxy.setView(this);
	}

	
	protected void initPluginManager() {
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		pluginProxy.initPluginManager(this);
	}

	
	/**
	 * Registers a plugin added at run time and binds it to this view; plugins added this way miss
	 * the initialize event that has already fired.
	 */
	@KSMethod
	public void addPlugin(IFormPlugin plugin) {
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		pluginProxy.registerPlugin(plugin);
		plugin.setView(this);
	}

	
	protected FormController createFormController() {
		return new FormController(this);
	}

	/**
	 * The model receives this view's own services map, so services added later are visible to it.
	 */
	protected IDataModel createDataModel() {
		return new FormDataModel(getEntityId(), getPageId(), this.services,
				getFormShowParameter().getAppId(), "47150e89000000ac");
	}
	
	
	protected FormViewPluginProxy createPluginProxy() {
		return new FormViewPluginProxy();
	}

	
	protected FormDataBinder createFormDataBinder() {
		return new FormDataBinder(this);
	}

	
	protected FormDefValueProvider createFormDefValueProvider() {
		return new FormDefValueProvider(this);
	}

	
	/**
	 * Custom control keys, matched in lower case, are not served from the cache. The cached copy
	 * is only handed to plugins as the old control. Any other key returns at once when cached.
	 * Otherwise plugins get the first chance through OnGetControl, and a control they return is
	 * cached under the key.
	 */
	@KSMethod
	public <T extends Control> T getControl(String key) {
		Control ctl = null, oldCustCtl = null;
		// 自定义控件每次先交由插件获取，其余控件直接从缓存中获取
		if (customControls.size() > 0 && customControls.contains(key.toLowerCase())) { 
			// The index is built first so the plugin receives the existing custom control instead
			// of null.
			if (cacheControls.isEmpty()) {
				getRootControl();
			} 

			oldCustCtl = cacheControls.get(key);
		} else {
			ctl = cacheControls.get(key);
		}

		if (ctl != null) {
			return (T) ctl;
		}

		if (getPluginProxy() != null) {
			OnGetControlArgs e = new OnGetControlArgs(this, key);
			e.setControl(oldCustCtl);
			getPluginProxy().fireOnGetControl(e);
			ctl = e.getControl();
		}

		// No plugin supplied a control: the index is built, and the key is resolved as a flex
		// field, a tab page, or a plain cache lookup. For a custom control this last lookup
		// returns the cached one.
		if (ctl == null) {
			getRootControl();

			// Flex keys have the form "$$" + flex edit key + "__" + field key; for example
			// "$$flexa__name" splits into ["flexa", "name"], and the field control is cached under
			// the full key.
			if (StringUtils.isNotEmpty(key) && key.startsWith("$$")) {
				String[] keys = key.substring(2).split("__");
				Control fe = cacheControls.get(keys[0]);
				if (fe instanceof IFlexEdit) {
					ctl = ((IFlexEdit) fe).getFlexControl(keys[1]);
					if (ctl == null) {
						return null;
					}
					cacheControls.put(key, ctl);
					return (T) ctl;
				}
			} 
			if (StringUtils.isNotBlank(key)
					&& StringUtils.startsWithIgnoreCase(key, TABLAYOUT_TABPAGE_PREFIX)) {
				TabPage tabPage = new TabPage();
				tabPage.setKey(key);
				tabPage.setView(this);
				return (T) tabPage;
			}
			return (T) cacheControls.get(key);
		}
		cacheControls.put(key, ctl);
		return (T) ctl;
	}

	
	/**
	 * The root control is loaded once per view. Clearing cacheControls before indexing drops any
	 * control cached earlier, including plugin-supplied ones.
	 */
	public FormRoot getRootControl() {
		if (formRoot == null) {
			formRoot = FormMetadataCache.getRootControl(getFormId());
			// 创建控件索引期间，existView从rootPage下的pageId列表中判断
			if (getFormShowParameter() != null
					&& StringUtils.isNotBlank(getFormShowParameter().getRootPageId())) {
				List<String> pageIds = RootPageCache.getPageIds(getFormShowParameter().getRootPageId());
				if (pageIds != null) {
					rootPageChilds = new HashSet<>(pageIds);
				} else {
					rootPageChilds = new HashSet<>(0);
				}
			}

			cacheControls.clear();
			createControlIndex(formRoot.getItems());
			formRoot.setView(this);
			rootPageChilds = null;
		}

		return formRoot;
	}

	
	/**
	 * Same flex resolution as getControl, with a row. A control already cached under the key is
	 * returned whatever the row, and the index is built only when the flex edit control is
	 * missing.
	 */
	@KSMethod
	public <T extends Control> T getFlexControl(String key, int row) {
		Control ctl = cacheControls.get(key);
		if (ctl != null) {
			return (T) ctl;
		}
		if (key.startsWith("$$")) {
			String[] keys = key.substring(2).split("__");
			Control fe = cacheControls.get(keys[0]);
			if (fe == null) {
				getRootControl();
				fe = cacheControls.get(keys[0]);
			}
			if (fe instanceof IFlexEdit) {
				ctl = ((IFlexEdit) fe).getFlexControl(keys[1], row);
				if (ctl == null) {
					return null;
				}
				cacheControls.put(key, ctl);
				return (T) ctl;
			}
		}
		return (T) cacheControls.get(key);
	}

	
	/**
	 * Depth first: each control is bound to this view and indexed by key, and containers are
	 * walked recursively. A later control with the same key replaces an earlier one.
	 */
	public void createControlIndex(List<Control> items) {
		for (Control ctl : items) {
			ctl.setView(this);
			cacheControls.put(ctl.getKey(), ctl);
			if (ctl instanceof Container) {
				createControlIndex(((Container) ctl).getItems());
			}
		}
	}

	
	/**
	 * Cache commits are suspended while lazy summary rows are posted and the model cache is
	 * updated. They are then resumed and saved once. Without a client proxy an empty list is
	 * returned.
	 */
	public List<Object> getActionResult() {
		IClientViewProxy service = getService(IClientViewProxy.class);	
		if (service != null) {
			getPageCache().suspendCommit();
			FormDataModel dataModel = (FormDataModel) getService(IDataModel.class);
			IClientViewProxy proxy = getService(IClientViewProxy.class);
			Set<String> entryGrids = new HashSet<String>(proxy.getLazySummaryGrid());
			for (String gridKey : entryGrids) {
				EntryGrid grid = getControl(gridKey);
				if (grid != null) {
					grid.postLazySummaryAction();
				}
			}
			dataModel.updateCache();
			if (OperationContext.get() != null && "loadData".equals(OperationContext.get().getOpMethod())) {
				getPageCache().put(BOS_OPEN_DONE, "true");
			} else if (StringUtils.isBlank(getPageCache().get(BOS_OPEN_DONE))) {
				StringBuilder sb=	new StringBuilder(); 
				// Frames start at index 1 to skip the getStackTrace frame itself; at most 49
				// frames are logged.
				StackTraceElement[] stes=Thread.currentThread().getStackTrace();
				int size=Math.min(stes.length, 50);
				for(int i=1;i<size;i++) {
					sb.append("\n\tat ").append(stes[i]);
				}
				log.warn(" invalid view pageid:{} called. {}. ",getPageId(),sb);
			}
			List<Object> actionResult = service.getActionResult();
			getPageCache().resumeCommit();
			getPageCache().saveChanges();
			return actionResult;
		} else {
			return new ArrayList<>(0);
		}
	}

	
	@KSMethod
	public void updateView() {
		// Order: plugins' before-bind, suspended commit while control states are cleared and the
		// binder refreshes, resumed commit, update-view service, plugins' after-bind, the org
		// context, and then the permission actions.
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormView.updateView");) {
			getPluginProxy().fireBeforeBindData(new EventObject(this));
			getPageCache().suspendCommit();
			IClientViewProxy proxy = getService(IClientViewProxy.class);
			proxy.clearControlsState();
			((IFormDataBinder) getService(IFormDataBinder.class)).updateView();
			getPageCache().resumeCommit();
			IFormUpdateViewService updateService = getService(IFormUpdateViewService.class);
			if (updateService != null) {
				updateService.afterUpdateView();
			}
			getPluginProxy().fireAfterBindData(new EventObject(this));
			
			SingleOrgContextHelper.createFormSingleOrgContext(this);
			
			// 隐藏、锁定无权限的控件
			hideUnauthorizedControls();
			lockUnauthorizedControls();
		}
	}

	
	/**
	 * Refreshes a single field through the binder; the overloads below narrow it to an entry row
	 * and to a row under a parent row.
	 */
	@KSMethod
	public void updateView(String key) {
		IFormDataBinder binder = getService(IFormDataBinder.class);
		binder.updateView(key);
	}

	
	public void updateView(String key, int row) {
		IFormDataBinder binder = getService(IFormDataBinder.class);
		binder.updateView(key, row);
	}
	
	
	public void updateView(String key, int row, int parent) {
		IFormDataBinder binder = getService(IFormDataBinder.class);
		binder.updateView(key, row, parent);
	}
	
	/**
	 * Queues a client action that scrolls the control with this key into view.
	 */
	public void scrollIntoView(String key) {
		IClientViewProxy proxy = getService(IClientViewProxy.class);
		Map<String, Object> params = new HashMap<>(6);
		params.put("k", key);
		proxy.addAction("scrollIntoView", params);
	}

	
	@KSMethod
	public String getEntityId() {
		return formShowParameter.getFormConfig().getEntityTypeId();
	}

	
	/**
	 * Builds the default option. The app id is passed for data permission, the big-data async flag
	 * is set to true, and the intent-lock flag is added only when intent locks are enabled.
	 */
	@KSMethod
	public OperationResult invokeOperation(String operationKey) {
		OperateOption oprOpt = OperateOption.create();
		oprOpt.setVariableValue("SpecialDataPerm_CurrentAppId",getFormShowParameter().getAppId());
		oprOpt.setVariableValue("bos_support_bigdata_aysn",String.valueOf(true));
		if(MutexHelper.isOpenIntentLocks()) {// 开启意向锁判断，构造option增加变量
			oprOpt.setVariableValue("isOpenIntentLocks",String.valueOf(true));
		}
		return invokeOperation(operationKey, oprOpt);
	}


	
	/**
	 * Copies the caller's source name and event into the option; a null parameter gives an option
	 * with no variables.
	 */
	@Deprecated
	@KSMethod
	public OperationResult invokeOperation(String operationKey, OperateParameter operateParameter) {
		OperateOption option = OperateOption.create();
		if (operateParameter != null) {
			option.setVariableValue(OPERATE_SOURCENAME, operateParameter.getSourceName());
			option.setVariableValue(OPERATE_SOURCEEVENT, String.valueOf(operateParameter.getSourceEvent()));
		}
		return invokeOperation(operationKey, option);
	}


	private boolean openDone = true;

	/**
	 * A null option is replaced with a new one. ignoreassignperson defaults to "false" only when
	 * the option already has variables. bos_fromFormViewOp is set unless the caller gave it. The
	 * option is attached to the operation before its confirm message is checked.
	 */
	@KSMethod
	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATE, "FormView.invokeOperation",EntityTraceHint.getHintLinkAPM());) {
			span.addTag("operationKey",operationKey);
			FormOperate operate = getOperation(operationKey);
			operate.setView(this);
			// operateOption is the object actually attached to the operation.
			OperateOption operateOption = option != null ? option : OperateOption.create();
			Map<String, String> variables = operateOption.getVariables();
			if(null != variables && !variables.isEmpty() && null == variables.get("ignoreassignperson")){
				operateOption.setVariableValue("ignoreassignperson","false");
			}
			option = operateOption;
			if (!option.containsVariable("bos_fromFormViewOp")) {
				option.setVariableValue("bos_fromFormViewOp", "true");
			}
			operate.setOption(operateOption);
			// A delete with no confirm message gets the default warning; a confirm message of
			// "empty" turns the prompt off by setting it to an empty string.
			boolean isEmpty = StringUtils.isEmpty(operate.getConfirmMessage());
			if ("delete".equals(operate.getType()) && isEmpty) {
				try (EntityTraceSpan guiSpan = EntityTracer.create(SPAN_TYPE_OPERATE, "FormView.invokeOperation.GUIInteraction");) {
					String message = ResManager.loadKDString("删除该记录后将无法恢复，\r\n确定删除？", "FormView_0", BOS_FORM_MVC,
							new Object[] {});
					operate.setConfirmMessage(message);
				}
			} else if ("delete".equals(operate.getType()) && operate.getConfirmMessage().equals("empty")) {
				operate.setConfirmMessage("");
			}

			// Shared parameters go in first, so a source name and event from the option override
			// any set there.
			operate.getParameter().putAll(operateParameters);
			if (option != null && option.containsVariable(OPERATE_SOURCENAME)) {
				operate.getParameter().put(OPERATE_SOURCENAME, operateOption.getVariableValue(OPERATE_SOURCENAME));
				operate.getParameter().put(OPERATE_SOURCEEVENT, operateOption.getVariableValue(OPERATE_SOURCEEVENT));
			}
			if (option != null) {
				option.setVariableValue("mulilangtext.emptyfill.enable",
						System.getProperty("mulilangtext.emptyfill.enable"));
			}
			log.info("执行操作：" + operationKey);
			operate.getOption().setVariableValue("bos.catch_after_execute_operation_transaction_exception",
					"true");
			OperationResult result;
			// The archive route from routeKey and ArchiveKey, both defaulting to "", applies only
			// while the operation executes.
			try (ArchiveRoute archiveRoute = ArchiveRoute.mapRoute(
					operateOption.getVariableValue("routeKey", ""),
					operateOption.getVariableValue("ArchiveKey", ""))) {
				try {
					result = operate.execute();
				} catch (KDException ex) {
					// When the failure happened after the operation executed, the model cache is
					// saved first so the page keeps the new state. The original exception is then
					// rethrown; any other KDException is rethrown as it is.
					if (ex.getCause() instanceof KDAfterExecuteOperationException) {
						// 后执行异常时，添加页面缓存，更新页面状态
						getModel().updateCache();
						throw ((KDAfterExecuteOperationException) ex.getCause()).getOriginException();
					} else
						throw ex;
				}
			}
			//强制保存数据
			getPageCache().saveChanges();
			return result;
		}
	}
	
	
	/**
	 * The cached operation is reused when the key matches ignoring case. Otherwise a new one is
	 * fetched from metadata and bound to this view's entity and page.
	 */
	protected FormOperate getOperation(String operationKey) {
		if (formOperate == null || !formOperate.getOperateKey().equalsIgnoreCase(operationKey)) {
			formOperate = (FormOperate) FormMetadataCache.getFormOperation(getEntityId(), operationKey);
			formOperate.setEntityId(getEntityId());
			formOperate.setPageId(this.getPageId());
			if (formOperate instanceof IFormOperate) {
				((IFormOperate) formOperate).setViewBillFormId(getFormId());
			}
		}
		return formOperate;
	}

	
	@KSMethod
	public void showForm(FormShowParameter param) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormView.showForm");) {
			// Return data is cleared even when the parameter is null and nothing opens.
			setReturnData(null);
			TileTabUtil tileTabUtil = new TileTabUtil(getMainView(), getPageId());
			if (null == param) {
				return;
			}
			span.addTag("formId", param.getIdentifyFormId());
			// Default layout substitution runs before the parent, app and root defaults are filled
			// in.
			convertFormDefaultLayout(param);
			//设置父标识，决定关闭页面或传递数据时找的父
			if(StringUtils.isBlank(param.getParentPageId())) {
				param.setParentPageId(this.getPageId());
			}
			if(StringUtils.isBlank(param.getAppId())) {
				param.setAppId(formShowParameter.getAppId());//打开新页面，默认appid用起父appid
			}
			//子页面沿用父页面的checkRightAppId
			if (formShowParameter.getCustomParams().containsKey("checkRightAppId")
					&& !param.getCustomParams().containsKey("checkRightAppId")) {
				param.getCustomParams().put("checkRightAppId",
						formShowParameter.getCustomParam("checkRightAppId"));
			}
			// 根据parentpage的rootpageid 作为当前打开的rootpageid
			if (!param.getPageId().equals(param.getRootPageId())) {
				param.setRootPageId(this.formShowParameter.getRootPageId());
			}
			//设置父formId
			if(StringUtils.isBlank(param.getParentFormId())){
				param.setParentFormId(getFormId());
			}
			
			// MainNewTabPage records the requested show type. Without a main view, the page opens
			// modal if the current page is modal, and non-modal otherwise.
			if (param.getOpenStyle().getClientShowType().equals(ShowType.MainNewTabPage)) {
				param.setCustomParam("originShowType", ShowType.MainNewTabPage.getValue());
				IFormView mainview = getMainView();
				if (mainview == null) {
					// 没有主界面时，按当前页面是否模态决定打开方式
					if (formShowParameter.getOpenStyle().getShowType() == ShowType.Modal) {
						param.getOpenStyle().setShowType(ShowType.Modal);
					} else {
						param.getOpenStyle().setShowType(ShowType.NonModal);
					}

					sendShowFormAction(param);
					return;
				}
				boolean parentIsModel = isParentModel();
				// 卡片页面打开，满足最大tab要求在主界面打开
				if (tileTabUtil.enableTileMenu()) {
					// 大于最大标签上限，打开消息提示
					if (tileTabUtil.isOverMaxTileTabs()) {
						mainview.showMessage(ResManager.loadKDString("最多只能同时打开100个页面。", "FormView_7", BOS_FORM_MVC,
								new Object[] {}));
						sendFormAction(mainview);
						return;
					}
					// 满足最大标签要求，父界面为模态弹层，在子界面打开
					if (parentIsModel) {
						param.getOpenStyle().setShowType(ShowType.Modal);
					}
					// 父界面不是主界面，在主界面打开
					else if (!mainview.getPageId().equals(this.getPageId())) {
						param.getOpenStyle().setTargetKey(MAIN_VIEW_TAB);
						param.getOpenStyle().setShowType(ShowType.NewTabPage);
					}
				} else {
					// 应用页面存在子主页签时，在子主页签中打开
					IFormView appView = SessionManager.getCurrent()
							.getViewNoPlugin(param.getAppId() + mainview.getPageId());
					ShowType appViewShowType = ShowType.Default;
					if (appView != null) {
						appViewShowType = appView.getFormShowParameter().getOpenStyle().getShowType();
					}
					if (isShowModelType(parentIsModel, appView, appViewShowType)) {
						param.getOpenStyle().setShowType(ShowType.Modal);
					} else if (param.getOpenStyle().getShowType() != ShowType.Modal) {
						Control c = null;
						if (appView != null) {
							c = appView.getControl(SUB_MAIN_TAB);
						}
						// No sub main tab: the main view's tab counter limits opening. For
						// example, with no stored count, 3 is read; since 3 < 8, 4 is stored and
						// the tab opens. At 8 an error message is shown instead. A control that is
						// neither null nor a Tab leaves both the counter and the target unchanged.
						if (c == null) {
							IPageCache pageCache = mainview.getService(IPageCache.class);
							String subMainTabCount = pageCache.get(SUBMAINTAB_COUNT);
							int count = (subMainTabCount == null) ? 3
									: Integer.parseInt(subMainTabCount);
							if (count >= getMaxTabs()) {
								mainview.showMessage(ResManager.loadKDString("已打开太多页签了，请关闭部分页签后再试！",
										"FormView_1", BOS_FORM_MVC, new Object[] {}));
								sendFormAction(mainview);
								return;
							}
							pageCache.put(SUBMAINTAB_COUNT, ++count + "");
						}
						else if (c instanceof Tab) {
							param.getOpenStyle().setTargetKey(SUB_MAIN_TAB);
							mainview = appView;
						}
						param.getOpenStyle().setShowType(ShowType.NewTabPage);
					}
					
				}
				// A page already in the session is activated instead of opened again.
				param.setCustomParam("mainPageId", mainview.getPageId());
				IFormView view = getViewNoPlugin(param.getPageId());
				if (view != null) {
					activate(param.getPageId());
					return;
				}
				// Non-modal pages open through the main view, unless tile menus are on and this
				// view is the main view; those cases, and modal pages, fall through to
				// sendShowFormAction on this view.
				if (param.getOpenStyle().getShowType() != ShowType.Modal
						&& !(tileTabUtil.enableTileMenu() && (mainview.getPageId().equals(this.getPageId())))) {
					mainview.showForm(param);
					sendFormAction(mainview);
					return;
				}
				
			} else {
				//在父界面打开卡片
				if (tileTabUtil.isTileTab(param)) {
					IFormView mainview = getMainView();
					// 大于最大标签上限，打开消息提示
					if (!tileTabUtil.isOverMaxTileTabs()) {
						param.getOpenStyle().setTargetKey(MAIN_VIEW_TAB);
						mainview.showForm(param);
						sendFormAction(mainview);
						return;
					} else {
						mainview.showMessage(ResManager.loadKDString("最多只能同时打开100个页面。", "FormView_7", BOS_FORM_MVC,
								new Object[] {}));
						sendFormAction(mainview);
						return;
					}
				}
			}
			sendShowFormAction(param);
		} 
	}

	/**
	 * Tab limit compared with the main view's tab counter, which starts at 3 when unset.
	 */
	protected int getMaxTabs() {
		return 8;
	}

	/**
	 * Modal is chosen when an ancestor is modal, when there is no app view, or when the app view
	 * itself is modal.
	 */
	protected boolean isShowModelType(boolean parentIsModel, IFormView appView, ShowType appViewShowType) {
		return parentIsModel || appView == null || appViewShowType == ShowType.Modal;
	}
	
	private void activate(String pageId) {
		((IClientViewProxy) getService(IClientViewProxy.class)).addAction("activate", pageId);
	}

	/**
	 * Walks from this view's own parameter up through its parents and returns true at the first
	 * modal one, so a modal view itself gives true. The walk stops after 30 steps or at a repeated
	 * parent page id, which guards against cyclic parent chains.
	 */
	private boolean isParentModel() {
		boolean isModel = false;
		FormShowParameter parentShowParameter = getFormShowParameter();
		// 父页面链可能成环，限制循环次数并检查重复pageId，避免死循环
		Set<String> pageIdSet = new HashSet<>(8);
		int size = 0;
		while (parentShowParameter != null) {
			size++;
			if (parentShowParameter.getOpenStyle().getShowType().compareTo(ShowType.Modal) == 0) {
				isModel = true;
				break;
			}
			if (size >= 30) {
				log.info("FormView判断父页面接口，循环调用超过30次跳出循环，FormShowParameter参数：{}", parentShowParameter.toString());
				break;
			}
			if (parentShowParameter.getParentPageId() == null) {
				parentShowParameter = null;
				continue;
			}
			// pageId存在则表示有重复，跳出循环
			if (!pageIdSet.add(parentShowParameter.getParentPageId())) {
				log.info("FormView判断父页面接口，出现重复的pageId跳出循环，FormShowParameter参数：{}",
						parentShowParameter.toString());
				break;
			}
			parentShowParameter = SessionManager.getCurrent()
					.getFormShowParameter(parentShowParameter.getParentPageId());
		}
		return isModel;
	}

	
	/**
	 * The main view is looked up by this view's root page id.
	 */
	public IFormView getMainView() {
		return SessionManager.getCurrent().getMainView(formShowParameter.getRootPageId());
	}

	
	/**
	 * Turns a show parameter into a client action. Parameters marked for the client are parked in
	 * a temporary cache and opened by id. Otherwise a config is built, and a cancel entry stops
	 * the open. A home-page virtual tab may be added, and the action matching the client show type
	 * is queued.
	 */
	private void sendShowFormAction(FormShowParameter param) {
		if (EntityTracer.isRealtime()) {
			EntityTracer.addLocaleTag("showParameter", param);
		}
		
        if(param.isSendToClient()){// 参数放入临时缓存，由客户端凭缓存id打开
        	String cacheId = TempShowParamCache.put(param);
        	((IClientViewProxy) getService(IClientViewProxy.class)).addAction("showFormByClient", cacheId);
        	return;
        }
        
        if (param.getOpenStyle().getClientShowType().equals(ShowType.InCurrentForm)) {
			Object appImageUrl = getFormShowParameter().getCustomParam(APP_IMAGE_URL);
			// 未指定时沿用当前页面的应用图标
			if (param.getCustomParam(APP_IMAGE_URL) == null && appImageUrl != null) {
				param.setCustomParam(APP_IMAGE_URL, appImageUrl);
			}
		} else if (param.getOpenStyle().getClientShowType().equals(ShowType.ReplaceHomePage)) {
			// A page replacing the home page becomes its own root.
			param.setRootPageId(param.getPageId());
		}
		Map<String, Object> config = null;
		// Parameters that are not cross-tenant, or that belong to this tenant, get a config built
		// here. Cross-tenant ones use getCtsyFormConfig. When the parameter has no form config,
		// the one stored in the session under the same page id is used from here on.
		if (!(param instanceof ICtsyShowParameter)
				|| (param instanceof ICtsyShowParameter && CtsyListShowParameter.isSelfTenant((ICtsyShowParameter)param))) { 
			config = FormConfigFactory.createConfig(param);
			if (param.getFormConfig() == null) {
				FormShowParameter rpcFormShowParameter = SessionManager.getCurrent().getFormShowParameter(param.getPageId());
				if (rpcFormShowParameter != null) {
					param = rpcFormShowParameter;
				}
			}
		} else {
			config = getCtsyFormConfig(param);
        }
        
        if(isShowCancelMessage(config)) {
      		return;
      	}

		IFormView mainView =  getMainView();
		boolean isHomepageForm = false;
		if(mainView != null && mainView.getFormShowParameter() != null) {
			isHomepageForm =  "home_page".equals(mainView.getFormShowParameter().getFormId());
		}
		// 主页打开单据
        if(isHomepageForm && StringUtils.equals(SUB_MAIN_TAB,param.getOpenStyle().getTargetKey()) && ShowType.NewTabPage == param.getOpenStyle().getShowType()) {
		// 在主页页签控件上添加虚页签
			String pageId = param.getPageId();
			String appId = param.getAppId();
			String method = "addVirtualTab";
			Map<String , Object> parentMap = new HashMap<>();
			parentMap.put("methodname",method);
			parentMap.put("key","homepagetabap");
			Map<String , String> params = new HashMap<>();
			params.put("pageId", pageId);
			params.put("appId", appId);
			Object caption = config.get("caption");
			//新增状态下以标题作为虚页签名
			if(OperationStatus.ADDNEW.equals(getStatus()) && caption!=null) {
				if(caption instanceof LocaleString)
					params.put("tabName", ((LocaleString)caption).toString());
				else if(caption instanceof Map) {
					params.put("tabName", LocaleString.fromMap((Map) caption).toString());
				}
			}else {
				params.put("tabName", "");
			}
			List<Object> argList = new ArrayList<>();
			argList.add(params);
			parentMap.put("args", argList);
			((IClientViewProxy) mainView.getService(IClientViewProxy.class)).addAction("InvokeControlMethod", parentMap);
			sendFormAction(mainView);
		}
        if(param !=null && param.getCustomParam("originShowType") != null) {
        	config.put("originShowType",param.getCustomParam("originShowType"));
        }
		if (param.getOpenStyle().getClientShowType().equals(ShowType.NewWindow)
				|| param.getOpenStyle().getClientShowType().equals(ShowType.IFrame)) {
			// The config is stored in the new page's own cache before the window or frame is
			// opened.
			IPageCache pageCache = new PageCache(param.getPageId());
			pageCache.put("formconfig", SerializationUtils.toJsonString(config));
			if (param.getOpenStyle().getClientShowType().equals(ShowType.NewWindow)) {
				((IClientViewProxy) getService(IClientViewProxy.class)).addAction("openWindow", config);
			} else {
				((IClientViewProxy) getService(IClientViewProxy.class)).addAction("showForm", config);
			}
		} else if (param.getOpenStyle().getClientShowType().equals(ShowType.NewBrowserPage)) {
			// Builds a query string, for example "?formId=a&pkId=10" for a bill with pk 10, or
			// "?formId=a&type=list&billFormId=b" for a list.
			StringBuilder sb = new StringBuilder();
			sb.append("?formId=").append(param.getFormId());
			if (param instanceof BillShowParameter) {
				BillShowParameter billParam = (BillShowParameter) param;
				if (!ObjectUtils.isEmpty(billParam.getPkId())) {
					sb.append("&pkId=").append(billParam.getPkId());
				}
			} else if (param instanceof ListShowParameter) {
				ListShowParameter listShowParameter = (ListShowParameter) param;
				sb.append("&type=list").append("&billFormId=").append(listShowParameter.getBillFormId());
			}
			openUrl(sb.toString());
		} else if (param.getOpenStyle().getClientShowType().equals(ShowType.ReplaceHomePage)) {
			
			// 替换首页时补充根页面配置
			config.putAll(FormConfigFactory.createRootPageConfigInfo());
			((IClientViewProxy) getService(IClientViewProxy.class)).addAction("showForm", config);
		} else {
			((IClientViewProxy) getService(IClientViewProxy.class)).addAction("showForm", config);
		}
		// Opening inside the current form also takes over its title when the caption is a
		// LocaleString.
		if (param.getOpenStyle().getClientShowType().equals(ShowType.InCurrentForm)) {
			Object caption = config.get("caption");
			if (caption instanceof LocaleString) {
				setFormTitle((LocaleString) caption);
			}
		}
	}

	
	/**
	 * Forms whose runtime metadata changed close without firing beforeClosed, so plugins cannot
	 * cancel it; otherwise a cancelled BeforeClosedEvent stops the close.
	 */
	@KSMethod
	public void close() {
		//对于运行时动态元数据，直接忽略插件的beforecolse的cancel
		if (getFormShowParameter().isRuntimeMetaChanged()) {
			onClose();
			return;
		}

		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME,"FormView.close")) {
			
			BeforeClosedEvent closedEvent = new BeforeClosedEvent(this);
			getPluginProxy().fireBeforeClosed(closedEvent);

			if (closedEvent.isCancel()) {
				return;
			}

			onClose();
		}
	}


	protected void onClose() {
		closeClientForm();
	}

	private void closeClientForm() {
		FormShowParameter param = getFormShowParameter();
		// Mirrors showForm's tab accounting. When the parent has no sub main tab, the main view's
		// counter is decremented; a missing count is read as 3 and stored as 2.
		if (param.getOpenStyle().getShowType().equals(ShowType.NewTabPage)) {
			IFormView mainview =  getMainView();// 网页端获取的主界面
			if (mainview != null && param.getOpenStyle().getShowType() != ShowType.Modal) {
				IFormView parentView = SessionManager.getCurrent().getViewNoPlugin(formShowParameter.getParentPageId());
				// 父页面有子主页签时在子主页签中关闭，否则减少主界面的页签计数
				Control c = parentView == null ? null : parentView.getControl(SUB_MAIN_TAB);
				if (c instanceof Tab) {
					param.getOpenStyle().setTargetKey(SUB_MAIN_TAB);
					mainview = parentView;
				} else if (c == null) {
					IPageCache pageCache = mainview.getService(IPageCache.class);
					String subMainTabCount = pageCache.get(SUBMAINTAB_COUNT);
					int count = (subMainTabCount == null) ? 3 : Integer.parseInt(subMainTabCount);
					pageCache.put(SUBMAINTAB_COUNT, --count + "");
				}
			}
		}
		// 对于网页端 关闭当前页主页签逻辑
		Map<String, Object> arg = new HashMap<>();
		arg.put("pageId", getPageId());
		// A root-prefixed page that is its own root closes its browser page; every other page
		// closes its window.
		if(getPageId().startsWith("root")) {
			if(getPageId().equals(param.getRootPageId())) {
				((IClientViewProxy) getService(IClientViewProxy.class)).addAction("closeBrowserPage", arg);	
			}else {
				((IClientViewProxy) getService(IClientViewProxy.class)).addAction("closeWindow", arg);
			}
		}else {
			((IClientViewProxy) getService(IClientViewProxy.class)).addAction("closeWindow", arg);
		}
		
		FormShowParameter parentViewParameter = SessionManager.getCurrent().getFormShowParameter(formShowParameter.getParentPageId());
		CloseCallBackWraper closeCallBackWraper = getCloseCallBackWraper();
		
		//跨租户提单界面另一租户的页面关闭， 将returnToParentData下传给前端
		if(interceptCtsyReturnToParentData(closeCallBackWraper)) {
			return;
		}
		
		// The session cache is committed before the parent's FormService closeCallBack is invoked
		// on the parent's service app, so the parent reads the saved state. The returned actions
		// are sent to the parent page.
		if (parentViewParameter != null && closeCallBackWraper != null) {
			// 先提交缓存，再回调父页面
			SessionManager.getCurrent().commitCache();
			List<Object> acts = (List<Object>) DispatchServiceHelper.invokeBOSService(parentViewParameter.getServiceAppId(), "FormService", "closeCallBack", new Object[] { closeCallBackWraper });
			sendFormAction(closeCallBackWraper.getPageId(), acts);
		}
	}

	/**
	 * Returns null when no close callback was set; otherwise the wrapper carries the parent page
	 * id, the callback and this view's return data.
	 */
	protected CloseCallBackWraper getCloseCallBackWraper() {
		CloseCallBack closeCallBack = formShowParameter.getCloseCallBack();
		if (closeCallBack == null) {
			return null;
		}
		CloseCallBackWraper closeCallBackWraper = new CloseCallBackWraper(formShowParameter.getParentPageId(), closeCallBack, null, false);
		closeCallBackWraper.setReturnData(returnToParentData);
		return closeCallBackWraper;
	}

	
	/**
	 * Views are remembered per page id after the first successful fetch. A grayMetaNotFound error
	 * is rethrown with a localized message. A createPluginError for a page in a different service
	 * app is rethrown with a hint to use getViewNoPlugin, and any other error is rethrown as it
	 * is.
	 */
	@KSMethod
	public IFormView getView(String pageId) {
		IFormView view = null;
		if (mapFormViews != null) {
			view = mapFormViews.get(pageId);
			if (view != null) {
				return view;
			}
		} else {
			mapFormViews = new HashMap<>();
		}
		
		try {
			view = SessionManager.getCurrent().getView(pageId);
		} catch (KDException e) {
			if(e.getErrorCode().getCode().equals("bos.grayMetaNotFound")){
				String msg = ResManager.loadKDString("当前窗体%1$s中获取view失败，失败原因：%2$s", "FormView_3", BOS_FORM_MVC, getFormId(), e.getMessage());
				log.error(msg, e);
				ErrorCode errorCode =new ErrorCode(e.getErrorCode().getCode(), msg+"："+e.getMessage());
				throw new KDException(errorCode,e.getMessage(),e);
			}
			if (e.getErrorCode().getCode().equals("bos.createPluginError")) {
				IFormView newView = getViewNoPlugin(pageId);
				if (newView != null) {
					String appId = formShowParameter.getServiceAppId();
					String newAppId = newView.getFormShowParameter().getServiceAppId();
					if (StringUtils.isNotBlank(appId) && !appId.equals(newAppId)) {
						String msg = ResManager.loadKDString("跨服务器节点实例化插件失败，请使用方法getViewNoPlugin来获取view", "FormView_6", BOS_FORM_MVC, new Object[] {});
						log.error(msg, e);
						ErrorCode errorCode =new ErrorCode(e.getErrorCode().getCode(), msg+"："+e.getMessage());
						throw new KDException(errorCode,e.getMessage(),e);
					}
				}
			}
			throw e;
		}
		
		if (view != null) {
			// A view opened from this page gets this view as its parent.
			if (getPageId().equals(view.getFormShowParameter().getParentPageId())) {
				((FormView)view).setParentView(this);
			}
			mapFormViews.put(pageId, view);
		}
		return view;
	}
	
	
	/**
	 * Not memoized. A grayMetaNotFound error shows a notification and returns null instead of
	 * throwing.
	 */
	@KSMethod
	public IFormView getViewNoPlugin(String pageId) {
		IFormView view = null;
		try {
			view = SessionManager.getCurrent().getViewNoPlugin(pageId);
		} catch (KDException e) {
			if(e.getErrorCode().getCode().equals("bos.grayMetaNotFound")){
				// 提示错误并返回空视图
				String msg = ResManager.loadKDString("当前窗体%1$s中获取view失败，失败原因：%2$s", "FormView_3", BOS_FORM_MVC, new Object[] {getFormId(), e.getMessage()});
				this.showErrorNotification(msg);
				log.error(msg, e);
				return null;
			}
			throw e;
		}
		
		if(view != null && getPageId().equals(view.getFormShowParameter().getParentPageId())) {
			((FormView)view).setParentView(this);
		}
		return view;
	}

	
	/**
	 * Answers from the root page snapshot while the control index is being built, and from the
	 * session otherwise.
	 */
	public boolean existView(String pageId) {
		if (rootPageChilds != null) {
			return rootPageChilds.contains(pageId);
		}
		return SessionManager.getCurrent().existView(pageId);
	}

	protected void setParentView(IFormView formView) {
		parentView = formView;
	}

	@Override
	public String toString() {

		// Gives, for example, "FormView-formA-page1" for form "formA" on page "page1".
		return this.getClass().getSimpleName() + "-" + this.getFormShowParameter().getFormId() + "-" + this.getFormShowParameter().getPageId();
	}

	
	/**
	 * Creates a flex model or reuses the given one after saving its cache and switching its entity
	 * type. It is bound to this page and the shared services, and this view's change listener and
	 * every registered plugin listen to its changes.
	 */
	public IDataModel createFlexModel(IDataModel flexModel, MainEntityType met) {
		if (flexModel == null) {
			flexModel = new FlexModel(met);
		} else {
			((FlexModel) flexModel).updateCache();
			((FlexModel) flexModel).setEntityType(met);
		}
		((FlexModel) flexModel).setPageId(getPageId());
		
		((FlexModel) flexModel).setServices(this.services);
		((FlexModel) flexModel).addDataModelChangeListener(new DataModelChangeListener(this));
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
			// 插件同样监听弹性域模型的数据变化
			((FlexModel) flexModel).addDataModelChangeListener(plugin);
		}
		return flexModel;
	}

	
	/**
	 * Without an option only the page id and callback key are sent. A size limit of zero or less
	 * becomes Integer.MAX_VALUE, a count limit is sent only when positive, and a URL only when
	 * set.
	 */
	public void showUpload(UploadOption option, String callbackButtonKey) {
		IClientViewProxy proxy = getService(IClientViewProxy.class);
		Map<String, Object> params = new HashMap<>();
		params.put("pageId", getPageId());
		params.put("key", callbackButtonKey);
		if (option != null) {
			params.put("multiple", option.isMultiple());
			params.put("title", option.getTitle());
			params.put("suffix", option.getSuffix());
			// 上传文件大小限制未设置或不大于0时，设置为最大值
			if (option.getLimitSize() <= 0) {
				params.put("limitSize", Integer.MAX_VALUE);
			} else {
				params.put("limitSize", option.getLimitSize());
			}
			if (option.getLimitCount() > 0) {
				params.put("limitCount", option.getLimitCount());
			}
			if (option.getUrl() != null) {
				params.put("url", option.getUrl());
			}
		}
		proxy.addAction("getCustomerFile", params);
	}

	public void setIgnorePlugin(boolean value) {
		this.ignorePlugin = value;
	}

	/**
	 * Must be set before initialize to keep initiService from refreshing expiry.
	 */
	public void setReleasing(boolean releasing) {
		this.releasing = releasing;
	}

	public boolean isDestory() {
		return this.isDestoryFlag;
	}

	public void setDestory(boolean isDestoryFlag) {
		this.isDestoryFlag = isDestoryFlag;
	}

	/**
	 * Delegates to the push helper; no state of this view is used.
	 */
	public void sendWebSocketAction(String actionName, Object param, List<String> userIds) {
		PushServiceHelper.sendWebSocketAction(actionName, param, userIds);
	}

	/**
	 * Only bill and list parameters that are not cross-tenant are changed. Lists use their bill
	 * form id, and mobile bills must end in "_mob" and are mapped to their entity id. The form
	 * must be the entity's own form with model type bill, base, mobilebill or mobileform.
	 */
	private void convertFormDefaultLayout(FormShowParameter parameter) {
		if (!(parameter instanceof BillShowParameter) && !(parameter instanceof ListShowParameter)) {
			return;
		}
		// 跨租户列表打开不做处理
		if (parameter instanceof ICtsyShowParameter) {
			return;
		}
		String formID = parameter.getFormId();
		if (parameter instanceof ListShowParameter) {
			formID = ((ListShowParameter) parameter).getBillFormId();
		}
		if (parameter instanceof MobileBillShowParameter) {
			if (!formID.endsWith("_mob")) {
				return;
			}
			FormConfig mobileConfig = FormMetadataCache.getFormConfig(formID);
			formID = mobileConfig.getEntityTypeId();
		}
		if (formID == null) {
			return;
		}
		FormConfig config = FormMetadataCache.getFormConfig(formID);
		if (!formID.equals(config.getEntityTypeId())) {
			return;
		}
		// 只处理单据、基础资料及移动端表单

		if (!"bill".equals(config.getModelType()) && !"base".equals(config.getModelType())
				&& !"mobilebill".equals(config.getModelType()) && !"mobileform".equals(config.getModelType())) {
			return;
		}
		BillEntityType entityType = (BillEntityType) EntityMetadataCache.getDataEntityType(formID);
		// When the entity has a default page setting, DefaultLayout is marked true even if no
		// layout key matches. For example, {"pcbill":"x"} makes a PC bill open form x, while lists
		// read pclist or mblist into the bill form id.
		if (StringUtils.isNotEmpty(entityType.getDefaultPageSetting())) {
			Map<String, String> map = (Map<String, String>) SerializationUtils
					.fromJsonString(entityType.getDefaultPageSetting(), Map.class);
			parameter.setCustomParam("DefaultLayout", true);
			if (parameter instanceof BillShowParameter) {
				String billKey = "pcbill";
				if (parameter instanceof MobileBillShowParameter) {
					billKey = "mbbill";
				}
				String layoutId = map.get(billKey);
				if (StringUtils.isNotEmpty(layoutId)) {
					parameter.setFormId(layoutId);
				}
			}
			if (parameter instanceof ListShowParameter) {
				String listKey = "pclist";
				if (parameter instanceof MobileListShowParameter) {
					listKey = "mblist";
				}
				String layoutId = map.get(listKey);
				if (StringUtils.isNotEmpty(layoutId)) {
					((ListShowParameter) parameter).setBillFormId(layoutId);
				}
			}
		}
	}
	
	/**
	 * Only items whose value is an explicit FALSE are hidden; null values are ignored, and nothing
	 * is sent when none are denied.
	 */
	private void hideUnauthorizedControls() {
		Map<String, Boolean> perItemMap = getAllPerItems();
		if (null == perItemMap || perItemMap.isEmpty()) {
			return;
		}
		List<String> perItems = new ArrayList<>();
		for (Map.Entry<String, Boolean> entry : perItemMap.entrySet()) {
			Boolean hasRight = entry.getValue();
			if (hasRight != null && !hasRight) {
				perItems.add(entry.getKey());
			}
		}
		if (!perItems.isEmpty()) {
			setPermission(false, perItems);
		}
	}

	/**
	 * List and report views are skipped. Multi-basedata fields that have data rules for the user
	 * are split by whether their property's parent is an entry. They are then sent as locked field
	 * and grid configuration.
	 */
	private void lockUnauthorizedControls() {
		// 过滤列表
		if (this instanceof ListView || this instanceof ReportView) {
			return;
		}

		try (EntityTraceSpan span = EntityTracer.create("FormView", "setPermission2Front");) {
			
			// lock mul base permissions
			ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
			String appId = getFormShowParameter().getAppId();
			Long userId = RequestContext.get().getCurrUserId();
			String formNum = getEntityId();
			Map<String, Object> customParams = new HashMap<>();
			// A copy of the custom params is passed, so the permission service works on a separate
			// map.
			customParams.putAll(getFormShowParameter().getCustomParams());
			span.addTag("userId", String.valueOf(userId));
			span.addTag("appId", appId);
			span.addTag("formId", formNum);
			Set<String> mulBaseKeys = permissionService.getMulBdPropKeysByHasSetDataRule(userId, appId, formNum, customParams);
			span.addLocaleTag("result", mulBaseKeys);
			if (mulBaseKeys == null || mulBaseKeys.isEmpty()) {
				return;
			}
			IClientViewProxy proxy = getService(IClientViewProxy.class);
			Map<String, Object> configMap = new HashMap<>();
			MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formNum);
			Set<String> entryFields = new HashSet<>();
			Set<String> mainFields = new HashSet<>();

			for (String fieldKey : mulBaseKeys) {
				IDataEntityProperty property = mainEntityType.findProperty(fieldKey);
				if (property.getParent() instanceof EntryType) {
					entryFields.add(fieldKey);
				} else {
					mainFields.add(fieldKey);
				}
			}

			lockMulBaseKeys(1, configMap, mainFields);
			lockMulBaseKeys(2, configMap, entryFields);
			Map<String, Object> paraMap = new HashMap<>();
			paraMap.put("config", configMap);
			paraMap.put("pageId", getPageId());
			proxy.addAction("setPageConfig", paraMap);
		} 
	}

	/**
	 * Type 1 puts the keys under "fieldcon" and any other type under "grid", each shaped as
	 * {mulbasedata: {unauthorizedList: keys}}.
	 */
	private void lockMulBaseKeys(int type, Map<String, Object> configMap, Set<String> mulBaseKeys) {
		if (mulBaseKeys.isEmpty()) {
			return;
		}
		Map<String, Object> mulbasedataMap = new HashMap<>();
		mulbasedataMap.put("unauthorizedList", mulBaseKeys);
		Map<String, Object> fieldConMap = new HashMap<>();
		fieldConMap.put("mulbasedata", mulbasedataMap);

		if (type == 1) {
			configMap.put("fieldcon", fieldConMap);
		} else {
			configMap.put("grid", fieldConMap);
		}
	}
	private void setPermission(Boolean value, List<String> perItems) {
		Map<String, Object> permissionMap = new HashMap<>();
		permissionMap.put("perValue", value);
		permissionMap.put("perItems", perItems.toArray());
		getClientProxy().addAction("setPermission", permissionMap);
	}

	/**
	 * Lists are checked against their bill form. The check-right app id is replaced with "" when
	 * it is blank or when PERM_IGNORE_CHECKAPP is TRUE, and an empty map is returned when no
	 * permission service is found.
	 */
	private Map<String, Boolean> getAllPerItems() {
		PermissionService service = ServiceFactory.getService(PermissionService.class);
		String formNum = getEntityId();
		// 列表按其单据的权限项判断
		if (this instanceof ListView) {
			formNum = ((ListView) this).getBillFormId();
		}

		String appId = getFormShowParameter().getCheckRightAppId();
		Object customParam = (getFormShowParameter().getCustomParam(PERM_IGNORE_CHECKAPP));
		if (StringUtils.isBlank(appId) || Boolean.TRUE.equals((Boolean) customParam)) {
			appId = "";
		}
		long userId = Long.parseLong(RequestContext.get().getUserId());

		if (service == null) {
			return new HashMap<String, Boolean>();
		}
		return service.getHasPermItems(userId, appId, formNum);
	}
	/**
	 * The client config comes from the parameter itself. The page is registered under its root,
	 * and the expire time is refreshed before the parameter is cached and saved at once.
	 */
	private Map<String, Object> getCtsyFormConfig(FormShowParameter  param) {
    	Map<String, Object> config = param.createClientConfig(new HashMap<>(0));
		IPageCache cache = SessionManager.getCurrent().getPageCache(param.getPageId());
		// 登记到根页面下，并缓存表单参数
		RootPageCache.addPageId(param.getRootPageId(), param.getPageId());
		// 设置缓存前，刷新超期时间
		param.setCacheExpireTime(System.currentTimeMillis());
		cache.put(FormShowParameter.class.getSimpleName(), param.toString());
		cache.saveChanges();
		return config;
	}
	

	/**
	 * Applies only when a close callback exists and this view is not itself cross-tenant. The
	 * action id is split on "$", and it must have at least four segments ending in "CtsyList", for
	 * example "a$b$c$CtsyList". Then the cache is committed, any return data goes to the client as
	 * JSON with its class name, and true is returned even without data.
	 */
	private boolean interceptCtsyReturnToParentData(CloseCallBackWraper closeCallBackWraper) {
		if (closeCallBackWraper != null
				&& !(getFormShowParameter() instanceof ICtsyShowParameter)) {
			CloseCallBack closeCallBack = closeCallBackWraper.getCloseCallBack();
	    	if (closeCallBack != null && StringUtils.isNotEmpty(closeCallBack.getActionId())) {
	    		String[] actionIds = closeCallBack.getActionId().split("\\$");
	    		int actionIdLength = actionIds.length;
	    		if ("CtsyList".equals(actionIds[actionIdLength - 1]) && actionIdLength >= 4) { // actionId至少包含四段
	    			SessionManager.getCurrent().commitCache();
	    			// 由前端处理returnToParentData
	    			if (returnToParentData != null) {
	    				Map<String, Object> arg = new HashMap<>(3);
	    				arg.put("pageId", closeCallBackWraper.getPageId());
	    				arg.put("ctsyReturnToParentData", SerializationUtils.toJsonString(returnToParentData));
	    				arg.put("ctsyReturnToParentDataClassName", returnToParentData.getClass().getName());
	    				getClientProxy().addAction("ctsyReturnToParentData", arg);
	    			}
	    			return true;
	    		}
	    	}
		}
		return false;
    }
    
    /**
     * A non-null "cancel" entry cancels the open. A non-empty cancelFormShowParameter string opens
     * that form instead; otherwise a non-blank cancelMessage is shown as an error. Either way true
     * tells the caller to stop.
     */
    private boolean isShowCancelMessage(Map<String, Object> config) {
    	if(config.get("cancel") != null) {
    		if(config.get("cancelFormShowParameter") instanceof String && StringUtils.isNotEmpty((String) config.get("cancelFormShowParameter"))){
    			String cancelFormShowParameter = (String) config.get("cancelFormShowParameter");
    			this.showForm(FormShowParameter.fromJsonString(cancelFormShowParameter));
    			return true;
    		}
    		String msg = (config.get("cancelMessage") == null) ? "" :(String)config.get("cancelMessage");
    		if(StringUtils.isNotBlank(msg)) {// 提示取消原因
    			this.showErrorNotification(msg);
    		}
    		return true;
    	}
    	return false;
    }
}
