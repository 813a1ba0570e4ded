package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CtsyFormShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.mvc.form.CtsyFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;

/**
 * 会话管理：当前会话打开的页面
 *
 * One manager per global session (RequestContext.getGlobalSessionId). It keeps the page caches
 * used by the session's requests and the views built for its pages. A view is built from the show
 * parameter cached for the page (page-cache key "FormShowParameter", written when the page's config
 * is created), with the view class that fits the parameter; its page cache is registered before
 * initialize, and the view is kept until the page session is cleared.
 */
public class SessionManager {

	private static final Log log = LogFactory.getLog(SessionManager.class);

	/**
	 * The key is the simple class name, "FormShowParameter"; renaming the class changes the key
	 * that cached parameters are read under.
	 */
	private static final String FORM_SHOW_PARAMETER = FormShowParameter.class.getSimpleName();

	/**
	 * Page-cache key of the root page that records the main page (pc_main_console / home_page).
	 */
	private static final String MAIN_PAGE_ID = "_mainpageid_";

	/**
	 * Keyed by global session id; a null id is stored as "", so calls without a request context
	 * all share one manager.
	 */
	private static final Map<String, SessionManager> sessions = new ConcurrentHashMap<>();

	private final Map<String, IPageCache> pageCaches = new ConcurrentHashMap<>();

	private final Map<String, IFormView> views = new ConcurrentHashMap<>();

	private final Map<String, IFormView> noPluginViews = new ConcurrentHashMap<>();

	/**
	 * 当前会话的会话管理
	 */
	public static SessionManager getCurrent() {
		RequestContext context = RequestContext.get();
		String globalSessionId = context == null ? null : context.getGlobalSessionId();
		return get(globalSessionId);
	}

	static SessionManager get(String globalSessionId) {
		String key = globalSessionId == null ? "" : globalSessionId;
		// computeIfAbsent never returns null here, so callers use the result without a check.
		return sessions.computeIfAbsent(key, k -> new SessionManager());
	}

	/**
	 * The manager of another session that holds a live view of the page, else the current one.
	 */
	static SessionManager getOwner(String pageId) {
		// Scans every session and returns the first one holding a kept view; a page with no kept
		// view anywhere falls to the current session.
		for (SessionManager manager : sessions.values()) {
			if (manager.getLiveView(pageId) != null) {
				return manager;
			}
		}
		return getCurrent();
	}

	static void removeSession(String globalSessionId) {
		sessions.remove(globalSessionId == null ? "" : globalSessionId);
	}

	/**
	 * 页面缓存；不在内存中时创建
	 */
	public IPageCache getPageCache(String pageId) {
		return pageCaches.computeIfAbsent(pageId, PageCache::new);
	}

	/**
	 * 把页面缓存放入内存，供本会话后续使用
	 */
	public void putPageCacheInMemory(IPageCache pageCache) {
		if (pageCache instanceof PageCache) {
			pageCaches.put(((PageCache) pageCache).getPageId(), pageCache);
		}
	}

	/**
	 * 提交内存中所有页面缓存（含已创建视图的页面缓存）的修改
	 */
	public void commitCache() {
		// Page caches attached to views are added only when not already in the map, so each cache
		// is saved once.
		List<IPageCache> caches = new ArrayList<>(pageCaches.values());
		for (IFormView view : views.values()) {
			IPageCache cache = view.getService(IPageCache.class);
			if (cache != null && !caches.contains(cache)) {
				caches.add(cache);
			}
		}
		for (IPageCache cache : caches) {
			cache.saveChanges();
		}
	}

	/**
	 * 只清除内存中的页面缓存；缓存内容保留
	 */
	public void clearLocalPageCache(String pageId) {
		if (pageId != null) {
			pageCaches.remove(pageId);
		}
	}

	/**
	 * 页面的显示参数；页面不存在时返回null
	 */
	public FormShowParameter getFormShowParameter(String pageId) {
		if (StringUtils.isBlank(pageId)) {
			return null;
		}
		// getPageCache adds an in-memory entry even when the page has no cached parameter.
		String value = getPageCache(pageId).get(FORM_SHOW_PARAMETER);
		if (StringUtils.isBlank(value)) {
			return null;
		}
		FormShowParameter showParameter = FormShowParameter.fromJsonString(value);
		if (showParameter != null) {
			showParameter.endInit();
		}
		return showParameter;
	}

	/**
	 * 页面的视图（含插件）；页面不存在时返回null
	 */
	public synchronized IFormView getView(String pageId) {
		if (StringUtils.isBlank(pageId)) {
			return null;
		}
		IFormView view = views.get(pageId);
		if (view != null) {
			return view;
		}
		// The view is put in views before initialize; once it is built, a no-plugin view of the
		// page is dropped so only one view is kept.
		view = createView(pageId, false, false, views);
		if (view != null) {
			noPluginViews.remove(pageId);
		}
		return view;
	}

	/**
	 * 页面的视图（不加载插件）；页面已有含插件的视图时返回该视图；页面不存在时返回null
	 */
	public synchronized IFormView getViewNoPlugin(String pageId) {
		if (StringUtils.isBlank(pageId)) {
			return null;
		}
		// A view with plugins that is already kept is returned instead of building a no-plugin
		// one.
		IFormView view = getLiveView(pageId);
		return view != null ? view : createView(pageId, true, false, noPluginViews);
	}

	/**
	 * The live view of the page, or a view built only to be released (setReleasing), not kept.
	 */
	synchronized IFormView getViewForRelease(String pageId) {
		IFormView view = getLiveView(pageId);
		// Passing no map means the view built for release is never kept, so it cannot turn up
		// later as a live view.
		return view != null ? view : createView(pageId, false, true, null);
	}

	public boolean existView(String pageId) {
		if (StringUtils.isBlank(pageId)) {
			return false;
		}
		// A page counts as existing while its show parameter is still cached, even with no view
		// built.
		return getLiveView(pageId) != null || getFormShowParameter(pageId) != null;
	}

	/**
	 * The kept view of the page, with or without plugins; null when none is kept.
	 */
	private IFormView getLiveView(String pageId) {
		IFormView view = views.get(pageId);
		return view != null ? view : noPluginViews.get(pageId);
	}

	/**
	 * Builds the view of the page; when a map is given the view is kept in it before initialize,
	 * so a request for the same page made while it initializes gets this view, and is dropped
	 * again when initialize fails.
	 */
	private IFormView createView(String pageId, boolean ignorePlugin, boolean releasing, Map<String, IFormView> keepIn) {
		FormShowParameter showParameter = getFormShowParameter(pageId);
		if (showParameter == null) {
			return null;
		}
		FormView view = newView(showParameter);
		view.setIgnorePlugin(ignorePlugin);
		view.setReleasing(releasing);
		// FormView.initiService reads the page cache, so it is registered before initialize.
		view.addService(IPageCache.class, getPageCache(pageId));
		if (keepIn != null) {
			keepIn.put(pageId, view);
		}
		try {
			view.initialize(showParameter);
		} catch (RuntimeException e) {
			if (keepIn != null) {
				// The two-argument remove drops the entry only while it still maps to this view.
				keepIn.remove(pageId, view);
			}
			throw e;
		}
		log.info(String.format("SessionManager created view %s for page %s", view.getClass().getSimpleName(), pageId));
		return view;
	}

	/**
	 * 按显示参数类型创建视图
	 */
	private static FormView newView(FormShowParameter showParameter) {
		// The first matching check wins, so moving one changes the view of any parameter that
		// matches several.
		if (showParameter instanceof CtsyFormShowParameter) {
			return new CtsyFormView();
		}
		// A cross-tenant list of another tenant is a proxy page; one of the own tenant is a list.
		if (showParameter instanceof ICtsyShowParameter
				&& !CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) showParameter)) {
			return new CtsyFormView();
		}
		if (showParameter instanceof MobileBillShowParameter) {
			return new MobileBillView();
		}
		if (showParameter instanceof BillShowParameter) {
			return new BillView();
		}
		if (showParameter instanceof MobileListShowParameter) {
			return new MobileListView();
		}
		if (showParameter instanceof ListShowParameter) {
			return new ListView();
		}
		if (showParameter instanceof ReportShowParameter) {
			return new ReportView();
		}
		if (showParameter instanceof MobileFormShowParameter) {
			return new MobileFormView();
		}
		return new FormView();
	}

	/**
	 * 登记根页面的主界面
	 */
	public void putMainPageId(String rootPageId, String pageId) {
		if (StringUtils.isBlank(rootPageId) || StringUtils.isBlank(pageId)) {
			return;
		}
		IPageCache cache = getPageCache(rootPageId);
		// Saved at once, so the main page id, and any other change pending on this cache, is
		// written even while commits are suspended.
		cache.put(MAIN_PAGE_ID, pageId);
		cache.saveChanges();
	}

	/**
	 * 根页面的主界面视图；未登记时返回null
	 */
	public IFormView getMainView(String rootPageId) {
		if (StringUtils.isBlank(rootPageId)) {
			return null;
		}
		String mainPageId = getPageCache(rootPageId).get(MAIN_PAGE_ID);
		if (StringUtils.isBlank(mainPageId)) {
			return null;
		}
		return getView(mainPageId);
	}

	/**
	 * 监听根页面定时刷新的页面，不会返回null
	 */
	public List<String> getTimerElapsedListener(String rootPageId) {
		return ListenTimerElapsedCache.getTimerElapsedListeners(rootPageId);
	}

	/**
	 * 清除页面会话：从根页面登记、定时刷新监听和内存中移除页面；清除根页面时移除根页面下的所有页面。
	 * 页面缓存的内容不删除（由 PageCache.release 释放）。
	 */
	public void clearPageSession(String rootPageId, String pageId) {
		if (StringUtils.isBlank(pageId)) {
			return;
		}
		List<String> pageIds = new ArrayList<>();
		// Clearing the root also drops the in-memory state of every page registered under it.
		if (pageId.equals(rootPageId)) {
			pageIds.addAll(RootPageCache.getPageIds(rootPageId));
		}
		if (!pageIds.contains(pageId)) {
			pageIds.add(pageId);
		}
		for (String id : pageIds) {
			views.remove(id);
			noPluginViews.remove(id);
			pageCaches.remove(id);
		}
		// With a blank root, only the in-memory entries are removed.
		if (StringUtils.isNotBlank(rootPageId)) {
			RootPageCache.removePageId(rootPageId, pageId);
			ListenTimerElapsedCache.removeTimerElapsedListener(rootPageId, pageId);
		}
	}

	/**
	 * Views of this session by page id (live views only), for releasing the session's pages.
	 */
	Map<String, IFormView> getViews() {
		// A view with plugins overrides a no-plugin one for the same page id.
		Map<String, IFormView> result = new HashMap<>(noPluginViews);
		result.putAll(views);
		return result;
	}
}
