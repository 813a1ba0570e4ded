/*
 * Carries out form requests for pages kept by SessionManager. Creating a form's config goes to
 * FormConfigFactory. Callbacks and posted child states look up the page's view in the current
 * session and pass the work to its IFormController. Releasing a root page walks the pages
 * RootPageCache registered under it, newest first, and finishes with the root. sessionEnd does
 * this for each of the session's root pages, then releases any views still kept, and then drops
 * the session's manager.
 */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.IFormController;

/**
 * 表单服务：在页面所在的应用服务中执行表单请求
 *
 * Reached by {@code DispatchServiceHelper.invokeBOSService(appId, "FormService", method, args)} and by
 * {@code ServiceFactory.getService(FormService.class)} (registered in META-INF/services).
 */
public class FormServiceImpl implements FormService {

	private static final Log log = LogFactory.getLog(FormServiceImpl.class);

	/**
	 * 创建表单配置（检查权限，缓存显示参数）
	 */
	@Override
	public Map<String, Object> createConfig(FormShowParameter showParameter) {
		return FormConfigFactory.createConfigInCurrentAppService(showParameter);
	}

	/**
	 * 子页面关闭后回调父页面：父页面的控制器处理回调，返回父页面产生的指令
	 */
	@Override
	public List<Object> closeCallBack(CloseCallBackWraper closeCallBackWraper) {
		IFormView parentView = SessionManager.getCurrent().getView(closeCallBackWraper.getPageId());
		if (parentView == null) {
			log.info("closeCallBack: parent page " + closeCallBackWraper.getPageId() + " not found");
			// When the parent page is gone, the caller gets an empty command list instead of null.
			return new ArrayList<>(0);
		}
		IFormController controller = parentView.getService(IFormController.class);
		controller.formClosedCallBack(closeCallBackWraper);
		return parentView.getActionResult();
	}

	/**
	 * 回传子页面的状态数据
	 */
	@Override
	public void postChildFormStates(String pageId, List<Map<String, Object>> postDatas) {
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view == null) {
			log.info("postChildFormStates: page " + pageId + " not found");
			return;
		}
		IFormController controller = view.getService(IFormController.class);
		controller.postData(postDatas);
		// saveChanges writes only the keys changed while commits were suspended. A view without a
		// page cache skips it.
		IPageCache pageCache = view.getService(IPageCache.class);
		if (pageCache != null) {
			pageCache.saveChanges();
		}
	}

	/**
	 * 释放页面：includeChildPages 为 true 时，先释放以该页面为根登记的所有页面
	 */
	@Override
	public void releaseRootPage(String rootPageId, boolean includeChildPages) {
		List<String> pageIds = new ArrayList<>();
		if (includeChildPages) {
			pageIds.addAll(RootPageCache.getPageIds(rootPageId));
			// Pages opened later are released first, the root last.
			Collections.reverse(pageIds);
			// The root is taken out so that it is released once, at the end, whether or not it was
			// registered. For example, [root, a, b] is reversed to [b, a, root], then becomes [b,
			// a], and finally [b, a, root].
			pageIds.remove(rootPageId);
		}
		pageIds.add(rootPageId);
		for (String pageId : pageIds) {
			releasePage(pageId);
		}
	}

	/**
	 * 会话结束：释放会话下的所有页面
	 */
	@Override
	public void sessionEnd(String sessionId) {
		for (String rootPageId : RootPageCache.getRootPageIds(sessionId)) {
			releaseRootPage(rootPageId, true);
		}
		SessionManager manager = SessionManager.get(sessionId);
		// getViews returns a new map, so clearing page sessions inside this loop does not disturb
		// the iteration. These are views not reached through a registered root page.
		for (String pageId : manager.getViews().keySet()) {
			releasePage(pageId);
		}
		SessionManager.removeSession(sessionId);
	}

	private void releasePage(String pageId) {
		// Uses the session that holds a live view of the page, else the current session, so the
		// clearing happens in the manager that keeps the view.
		SessionManager owner = SessionManager.getOwner(pageId);
		IFormView view;
		try {
			view = owner.getViewForRelease(pageId);
		} catch (RuntimeException e) {
			log.error("releasePage: view of page " + pageId + " could not be built", e);
			// A view that cannot be built is logged and skipped, and that page's session is not
			// cleared.
			return;
		}
		// Null means no show parameter is cached for the page, so there is nothing to release.
		if (view == null) {
			return;
		}
		String rootPageId = view.getFormShowParameter().getRootPageId();
		IFormController controller = view.getService(IFormController.class);
		if (controller instanceof FormController) {
			((FormController) controller).release(null);
		}
		// When the page is its own root, this also drops every page registered under it from
		// memory, along with the root's registrations.
		owner.clearPageSession(rootPageId, pageId);
	}
}
