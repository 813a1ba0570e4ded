/*
 * Keeps a user's list page size and optional filter mode, and saves them as a small JSON map in
 * the current user's settings under the profile key plus a suffix. store writes that map. When
 * pageRows is not positive, store first reads the saved config through retrieve so that an earlier
 * page size survives. retrieve returns null for a blank key, an empty setting, a pageRows that is
 * not a number, or a page size of zero or less, so callers get either a usable config or nothing.
 */
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * 列表用户配置：当前用户在列表上的每页行数和过滤模式
 *
 * Kept with the user's settings under {@code <profileKey>_listuserconfig}; the bare profile key
 * (the bill form id) already holds the user's field-control column setting.
 */
public class ListUserConfig {

    /**
     * Appended to the profile key: a key "demo_bill" is saved as "demo_bill_listuserconfig".
     */
    private static final String KEY_SUFFIX = "_listuserconfig";

    private static final String PAGE_ROWS = "pageRows";

    private static final String FILTER_MODE = "filterMode";

    /**
     * Zero or negative means unset: store then keeps the saved value, and retrieve treats it as
     * nothing saved.
     */
    private int pageRows;

    /**
     * Null means no filter mode: store leaves the key out of the map, and retrieve leaves it null.
     */
    private Integer filterMode;

    public int getPageRows() {
        return pageRows;
    }

    public void setPageRows(int pageRows) {
        this.pageRows = pageRows;
    }

    public Integer getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(Integer filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * 保存当前用户的列表配置；没有每页行数时保留已保存的每页行数
     */
    public void store(String profileKey) {
        // With a blank key nothing is written.
        if (StringUtils.isBlank(profileKey)) {
            return;
        }
        // The saved config is read only when pageRows is not positive. With pageRows 0 and a saved
        // 50, the map gets 50. With nothing saved, the 0 is written as it is.
        ListUserConfig stored = pageRows <= 0 ? retrieve(profileKey) : null;
        Map<String, Object> setting = new HashMap<>(2);
        setting.put(PAGE_ROWS, stored != null ? stored.getPageRows() : pageRows);
        if (filterMode != null) {
            setting.put(FILTER_MODE, filterMode);
        }
        // Saved for the user of the current request; retrieve reads the same key for the same
        // user.
        UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), profileKey + KEY_SUFFIX,
                SerializationUtils.toJsonString(setting));
    }

    /**
     * 读取当前用户的列表配置；没有保存过（或每页行数无效）时返回null
     */
    public static ListUserConfig retrieve(String profileKey) {
        if (StringUtils.isBlank(profileKey)) {
            return null;
        }
        String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), profileKey + KEY_SUFFIX);
        if (StringUtils.isBlank(setting)) {
            return null;
        }
        Map<?, ?> values = SerializationUtils.fromJsonString(setting, Map.class);
        // pageRows must be a JSON number; a string such as "20" makes the whole config null.
        if (values == null || !(values.get(PAGE_ROWS) instanceof Number)) {
            return null;
        }
        ListUserConfig config = new ListUserConfig();
        // intValue truncates, so a saved 20.7 becomes 20.
        config.setPageRows(((Number) values.get(PAGE_ROWS)).intValue());
        if (config.getPageRows() <= 0) {
            return null;
        }
        Object mode = values.get(FILTER_MODE);
        // A filter mode that is not a number is ignored and stays null.
        if (mode instanceof Number) {
            config.setFilterMode(((Number) mode).intValue());
        }
        return config;
    }
}
