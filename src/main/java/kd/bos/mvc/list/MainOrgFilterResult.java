/*
 * Holds the three outputs of MainOrgFilterUtil.getMainOrgQFilter: the main business org IDs, the
 * query filter built from them, and whether the org range was resolved anew from permissions. Only
 * the constructor sets these values.
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 主业务组织过滤结果
 *
 */
final class MainOrgFilterResult {

    //最终的所有主业务组织ID
    private List<Long> mainOrgIds;

    //主业务组织过滤条件
    private QFilter mainOrgFilter = null;

    //是否重新解析主业务组织范围
    private boolean isNewMainOrgIds = false;

    List<Long> getMainOrgIds() {
        return mainOrgIds;
    }

    QFilter getMainOrgFilter() {
        return mainOrgFilter;
    }

    boolean isNewMainOrgIds() {
        return isNewMainOrgIds;
    }

    MainOrgFilterResult(List<Long> mainOrgIds, QFilter mainOrgFilter, boolean isNewMainOrgIds) {
        this.mainOrgIds = mainOrgIds;
        this.mainOrgFilter = mainOrgFilter;
        this.isNewMainOrgIds = isNewMainOrgIds;
    }
}
