/*
 * Helps decide how a page opened from the home page fits into its tiled tab strip. It is built
 * with the main view and a page id. isTileTab checks the tile-menu setting, the show type, the
 * target key and whether the main "tabap" control exists. isOverMaxTileTabs counts open tiles
 * against getMaxTileTabs. Both return false rather than fail when the main view is absent.
 */
package kd.bos.mvc.form;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class TileTabUtil {
	
	private final static String SUB_MAIN_TAB = "_submaintab_";
	private final static String MAIN_VIEW_TAB = "tabap";
	
	private IFormView mainView;
	
	private String pageId;
	
	private final static String TAB_ITEMS_TABPAGEKEYS = "_Tab_Items_TabPageKeys";
	
	public TileTabUtil() {
		super();
	}

	public TileTabUtil(IFormView view, String pageId) {
		this.mainView = view;
		this.pageId = pageId;
	}

	protected IFormView getMainView() {
		return this.mainView;
	}
	
	protected String getPageId() {
		return this.pageId;
	}
	
	/**
	 * Example: a NewTabPage with target "_submaintab_", on a home page with the setting on and a
	 * "tabap" control, is tiled, unless pageId equals the main view's own page id.
	 */
	protected boolean isTileTab(FormShowParameter param) {
		boolean isTileTab = false;
		/**
		 * 当所打开的新标签页，打开新页面方式为OpenStyle.targetKey = _submaintab_时，该标签页为平铺型标签页。
		 */
		if (enableTileMenu()
				&& (param.getOpenStyle().getShowType() == ShowType.NewTabPage || param.getOpenStyle().getShowType() == ShowType.MainNewTabPage)
				&& SUB_MAIN_TAB.equals(param.getOpenStyle().getTargetKey())) {
			IFormView mainview = this.getMainView();
			if (mainview == null) {
				return isTileTab;
			}
			/**
			 * 在平铺和分组模式快捷菜单功能下，快捷菜单页面不属于tab页面。
			 */
			if (mainview.getPageId().equals(this.getPageId())) {
				return isTileTab;
			}
			Control tabap = mainview.getControl(MAIN_VIEW_TAB);
			if (tabap != null) {
				isTileTab = true;
			}
		} 
		return isTileTab;
	}
	
	protected boolean enableTileMenu() {
		// The setting is read only when the main view's form id is "home_page"; other views report
		// false. The value must be exactly the string "true"; a missing map, a missing key or any
		// other text disables it.
		IFormView mainview = this.getMainView();
		if (mainview != null && "home_page".equals(mainview.getFormShowParameter().getFormId())) {
			String key = "tile_menu_mode_enable";
			CustomParam customParam = new CustomParam();
			customParam.setGroupNumber("kd_svc_customerparam");
			Set<String> keys = new HashSet<String>();
			keys.add(key);
			customParam.setSearchKeySet(keys);
			Map<String, String> parameterMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
			return (parameterMap != null && Boolean.TRUE.toString().equals(parameterMap.get(key)));
		}
		return Boolean.FALSE;
	}
	
	/**
	 * 平铺模式下，打开新平铺页面时，校验当前总的平铺页签数，超过最大平铺页签数提示
	 */
	protected boolean isOverMaxTileTabs() {
		IFormView mainview = this.getMainView();
		if (mainview == null) {
			return false;
		}
		Control tabap = mainview.getControl(MAIN_VIEW_TAB);
		if (tabap instanceof Tab) {
			if (tabap.getView() == null) {
				return false;
			}
			IPageCache cache = tabap.getView().getService(IPageCache.class);
			String cacheString = cache.get(TAB_ITEMS_TABPAGEKEYS);
			if (StringUtils.isEmpty(cacheString)) {
				return false;
			}
			// The page cache of the tab's view holds the open tab page keys as a JSON set.
			Set<String> tabPageKeys = (Set<String>) SerializationUtils
					.fromJsonString(cacheString, HashSet.class);
			List<Control> noFilterItems = ((Tab) (tabap)).getNoFilterItems();
			// Only cached keys not already among the no-filter items are counted, so a page in
			// both is counted once.
			int tabPageKeySize = 0;
			if (tabPageKeys != null && noFilterItems != null) {
				Set<String> noFilterKeys = new HashSet<String>(16);
				for (Control item : noFilterItems) {
					noFilterKeys.add(item.getKey());
				}
				for (String tabPageKey : tabPageKeys) {
					if (!noFilterKeys.contains(tabPageKey)) {
						tabPageKeySize++;
					}
				}
			}

			// Example: 60 no-filter items and 50 cached keys, 10 of them overlapping, give 60 + 40
			// = 100, which is not over the limit of 100. With 45 extra keys the total is 105, and
			// the tab's item list must then also hold at least 100 controls to return true.
			int noFilterSize = (noFilterItems == null) ? 0 : noFilterItems.size();
			int totalSize = noFilterSize + tabPageKeySize;
			if (totalSize > this.getMaxTileTabs()) {
				List<Control> items = ((Tab) (tabap)).getItems();
				if (items != null && items.size() >= this.getMaxTileTabs()) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * 最大平铺页签数
	 */
	protected int getMaxTileTabs() {
		// Fixed limit of 100; being protected, it can be overridden in a subclass.
		return 100;
	}
}
