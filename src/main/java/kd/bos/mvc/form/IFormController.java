package kd.bos.mvc.form;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.IFormView;
import kd.sdk.annotation.SdkPublic;

/**
 * Form 表单交互接口
 */
@SdkPublic
public interface IFormController {

    /**
     * 注册监听器
     */
    void registerListener();

    /**
     * 提交数据
     */
    void postData(List<Map<String, Object>> dataInfo);

    /**
     * 检查Csrf
     *
     * @param sessionId 会话ID
     */
    void checkCsrfToken(String sessionId);

    /**
     * 更新Csrf
     *
     * @return csrf
     */
    String updateCsrfToken();

    /**
     * 加载数据
     */
    void loadData();

    /**
     * 表单关闭回调
     *
     * @param callBackWraper 回调数据
     */
    void formClosedCallBack(CloseCallBackWraper callBackWraper);

    /**
     * 表单关闭
     *
     * @param targetView 目标试图
     */
    void formClosedCallBack(final IFormView targetView);

    /***
     *   面板菜单项或分录菜单项点击回调
     *
     * @param key 键
     * @param params 参数
     */
    void contextMenuClick(final String key, final String params);

    /**
     * 更新值
     */
    void updateValue();

    /**
     * 显示头像选择视图
     */
    void showSelectPicWindow();

    /**
     * 销毁资源
     */
    void destory();

    /**
     * 执行批操作
     *
     * @param dataParams   主数据
     * @param actionParams 操作数据
     * @return json字符串
     */
    default String batchInvokeAction(String dataParams, final Map<String, Object> actionParams) {
        // The default returns null. Controllers that support batch actions override this and
        // return the JSON result.
        return null;
    }
}
