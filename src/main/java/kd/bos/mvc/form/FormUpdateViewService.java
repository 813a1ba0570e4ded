/*
 * After a form view updates, this sends the developer-portal enter-to-query configuration to the
 * client and, for views other than lists, sets the form title. Both steps read the same cached app
 * parameters through loadDevportalParam. The title is chosen from three sources: an explicit
 * caption in the show parameters, the form caption with an operation-status suffix, or text built
 * from data-entity fields according to the configured title mode and separator. Results reach the
 * client only through the view, as a setPageConfig action on IClientViewProxy or through
 * setFormTitle.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.form.FormConfig;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormUpdateViewService;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class FormUpdateViewService implements IFormUpdateViewService {

    /**
     * 视图
     */
    private IFormView view;

    /**
     * 多语言资源所属工程
     */
    private static final String BOS_FORM_MVC = "bos-form-mvc";


    /**
     * The view is kept for the life of the service; every later step reads its show parameters,
     * model and client proxy.
     */
    public FormUpdateViewService(IFormView view) {
        this.view = view;
    }

    /**
     * 视图更新事件
     */
    @Override
    public void afterUpdateView() {
        final String className = "FormUpdateViewService";
        final String methodName = "afterUpdateView";
        // The span is closed by try-with-resources even when a step throws, so it covers both
        // steps.
        try (EntityTraceSpan scope = EntityTracer.create(className,methodName)) {
            setTriggerMode();
            // List views still get the trigger configuration but keep their own caption.
            if (!(view instanceof IListView))
                showCustomCaption();
        }
    }

    /**
     * 按开发门户参数向前端下发基础资料回车查询配置
     */
    private void setTriggerMode() {
        Map<String, Object> sysParam = loadDevportalParam();
        Object triggerMode = sysParam.get("triggermode");
        // Nothing is sent unless triggermode is exactly the string "2"; a missing key or any other
        // value leaves the client configuration untouched.
        if (null != triggerMode && triggerMode.equals("2")) {
            Map<String, Object> triggerMap = new HashMap<>(3);
            Object triggerRange = sysParam.get("triggerrange");
            // Without a range there is nothing to send, so the method returns before any action is
            // queued.
            if (triggerRange == null) {
                return;
            }
            triggerMap.put("range", triggerRange);

            List<Map<String, Object>> triggerValue = (List) sysParam.get("triggervalue");
            // Only for range "part" does the client also get the set of base-data numbers; any
            // other range sends the range alone. Each triggervalue row is read as an fbasedataid
            // map holding a number, and duplicate numbers collapse in the set.
            if (triggerRange.equals("part") && triggerValue != null) {
                Set<String> baseNumbers = new HashSet(triggerValue.size());
                for (Map<String, Object> map : triggerValue) {
                    Map<String, Object> baseData = (Map) map.get("fbasedataid");
                    baseNumbers.add((String) baseData.get("number"));
                }
                triggerMap.put("bdList", baseNumbers);
            }
            // The payload nests as {config:{bdEnterToQuery:{range, bdList}}, pageId}, so the
            // client can match it to this page.
            Map<String, Object> enterToQuery = new HashMap(2);
            enterToQuery.put("bdEnterToQuery", triggerMap);

            Map<String, Object> paraMap = new HashMap(3);
            paraMap.put("config", enterToQuery);
            paraMap.put("pageId", view.getPageId());

            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            // The configuration is queued as a client action, not applied on the server.
            proxy.addAction("setPageConfig", paraMap);
        }
    }

    /**
     * 从开发门户获取页面配置参数
     * @return 参数
     */
    private Map<String, Object> loadDevportalParam() {
        // The parameter key is built from a fixed app id and view type plus the parameter root
        // org, and it is read through the cache, so both callers see the same values.
        AppParam param = new AppParam();
        param.setAppId("83bfebc800003dac");
        param.setViewType("15");
        IParameterHelperService paramService = ServiceSvcFactory.getService(IParameterHelperService.class);
        param.setOrgId(paramService.getParamRootOrgId());
        return SystemParamServiceHelper.loadAppParameterFromCache(param);
    }

    /**
     * 设置自定义标题
     */
    private void showCustomCaption() {
        // 打开表单时，如果指定了caption，则优先在标题栏使用
        String formCaption = this.view.getFormShowParameter().getCaption();
        // A caption passed when the form was opened wins over every other rule, including the
        // status suffix.
        if (StringUtils.isNotBlank(formCaption)) {
            this.view.setFormTitle(new LocaleString(formCaption));  // 设置标题
            return;
        }
        Map<String, Object> devParam = loadDevportalParam();
        // titlesuffix defaults to false when absent; a present value is cast to Boolean.
        boolean isAddSuffix = (boolean) devParam.getOrDefault("titlesuffix", false);
        FormConfig formConfig = this.view.getFormShowParameter().getFormConfig();
        OperationStatus status = this.view.getFormShowParameter().getStatus();
        // The suffix stays empty for statuses other than edit, view and add-new.
        String titleSuffix = "";
        if (OperationStatus.EDIT.equals(status)) {
            titleSuffix = ResManager.loadKDString("编辑", "FormUpdateViewService_0", BOS_FORM_MVC, new Object[0]);
        } else if (OperationStatus.VIEW.equals(status)) {
            titleSuffix = ResManager.loadKDString("查看", "FormUpdateViewService_1", BOS_FORM_MVC, new Object[0]);
        } else if (OperationStatus.ADDNEW.equals(status)) {
            titleSuffix = ResManager.loadKDString("新增", "FormUpdateViewService_2", BOS_FORM_MVC, new Object[0]);
            // For a new bill or base-data record with suffixes on, the title becomes the caption,
            // "_" and the add-new text, e.g. "Order" gives "Order_" plus that text. The method
            // returns here even when the caption is blank, leaving the title as it was.
            if (isAddSuffix && ("bill".equals(formConfig.getModelType()) || "base".equals(formConfig.getModelType()))) {
                LocaleString caption = new LocaleString();
                // formCaption is blank at this point: a null one falls back to the form config
                // caption, while an empty or whitespace one is wrapped as it is.
                if (formCaption == null) {
                    caption = formConfig.getCaption();
                } else {
                    caption = new LocaleString(formCaption);
                }
                String captionStr = caption.toString();
                if (StringUtils.isNotBlank(captionStr)) {
                    String suffix = String.format("%1$s_%2$s", captionStr, titleSuffix);
                    this.view.setFormTitle(new LocaleString(suffix));
                }
                return;
            }
        }
        // Title mode "0" means the plain caption and is kept for non-mobile model types other than
        // bill and base. Mobile model types return without changing the title. A null bill or base
        // parameter matches neither branch below, so nothing is set.
        Object title = "0";
        Object titleSplit = null;
        if ("bill".equals(formConfig.getModelType())) {
            title = devParam.get("billtitle");
            titleSplit = devParam.get("billtitlesplite");
        } else if ("base".equals(formConfig.getModelType())) {
            title = devParam.get("basedatatitle");
            titleSplit = devParam.get("basedatasplite");
        } else if ("mobilebase".equalsIgnoreCase(formConfig.getModelType()) || "mobilebill".equals(formConfig.getModelType())
                || "mobileform".equals(formConfig.getModelType()) || "mobilelist".equalsIgnoreCase(formConfig.getModelType()))
            return;

        // When suffixes are on for bill or base, the caption takes the status suffix. An add-new
        // bill or base form only gets here with suffixes off.
        LocaleString caption = this.view.getFormShowParameter().getFormConfig().getCaption();
        if (caption != null) {
            String captionStr = caption.toString();
            if (isAddSuffix && ("bill".equals(formConfig.getModelType()) || "base".equals(formConfig.getModelType()))) {
                if (StringUtils.isNotBlank(captionStr)) {
                    String suffix = String.format("%1$s_%2$s", captionStr, titleSuffix);
                    caption = new LocaleString(suffix);
                }
            }
        }
        // Mode "0" shows the caption computed above. Any other string is parsed as a TitleField
        // code, and a non-string value sets nothing.
        if ("0".equals(title)) {
            this.view.setFormTitle(caption);
            return;
        } else if (title instanceof String) {
            // The codes are parsed with parseInt, so a non-numeric parameter throws
            // NumberFormatException, which the ORMDesignException catch below does not handle.
            TitleField titleField = TitleField.getTitleField(Integer.parseInt((String) title));
            try {
                // Single-field path: taken when the title field needs no separator or the
                // separator parameter is not a string.
                if (!titleField.isNeedSplite() || !(titleSplit instanceof String)) {
                    DynamicObject dataEntity = this.view.getModel().getDataEntity();
                    Object fieldValue;
                    // The logical field "number" maps to billno on bills and to number on other
                    // types.
                    if ("number".equals(titleField.getFieldNames())) {
                        if ("bill".equals(formConfig.getModelType()))
                            fieldValue = dataEntity.get("billno");
                        else
                            fieldValue = dataEntity.get("number");
                    } else {
                        String field = titleField.getFieldNames();
                        fieldValue = dataEntity.get(field);
                        // Multilingual values are reduced to their default item.
                        if (fieldValue instanceof OrmLocaleValue) {
                            OrmLocaleValue localeValue = (OrmLocaleValue) fieldValue;
                            fieldValue = localeValue.getDefaultItem();
                        }
                    }
                    // A blank value falls back to the form config caption. With suffixes on in
                    // edit status, "SO-001" becomes "SO-001_" plus the edit text.
                    fieldValue = StringUtils.isNotBlank(fieldValue) ? fieldValue : formConfig.getCaption().toString();
                    if (isAddSuffix) {
                        fieldValue = String.format("%1$s_%2$s", fieldValue, titleSuffix);
                    }
                    this.view.setFormTitle(new LocaleString(fieldValue.toString()));
                    return;
                }
                // Multi-field path: the field list is comma-separated, and the literal entry
                // "caption" inserts the form config caption.
                String split = TitleSplit.getTitleFieldSplit(Integer.parseInt((String) titleSplit));
                String fields = titleField.getFieldNames();
                if (!StringUtils.isNotBlank(fields))
                    return;
                String[] fieldArray = fields.split(",");
                DynamicObject dataEntity = this.view.getModel().getDataEntity();
                StringBuilder newCaption = new StringBuilder();
                // Each value is appended, then the separator is appended if any text exists and
                // fields remain. For example, fields "caption,number" with separator " - " give
                // "Order - SO-001".
                for (int i = 0; i < fieldArray.length; i++) {
                    String field = fieldArray[i];
                    if ("caption".equals(field)) {
                        newCaption.append(this.view.getFormShowParameter().getFormConfig().getCaption());
                    } else {
                        Object fieldValue;
                        if ("number".equals(field)) {
                            if ("bill".equals(formConfig.getModelType()))
                                fieldValue = dataEntity.get("billno");
                            else
                                fieldValue = dataEntity.get("number");

                            // A blank number cuts the separator just appended after earlier text,
                            // so no dangling separator precedes the empty value.
                            if (StringUtils.isBlank(fieldValue.toString()) && StringUtils.isNotBlank(newCaption.toString()))
                                newCaption.delete(newCaption.length() - split.length(), newCaption.length());
                        } else {
                            fieldValue = dataEntity.get(field);
                            if (fieldValue instanceof OrmLocaleValue) {
                                OrmLocaleValue localeValue = (OrmLocaleValue) fieldValue;
                                fieldValue = localeValue.getDefaultItem();
                                // A multilingual field with no default item counts as empty and
                                // trims the pending separator the same way.
                                if (fieldValue == null) {
                                    fieldValue = "";
                                    if (StringUtils.isNotBlank(newCaption.toString()))
                                        newCaption.delete(newCaption.length() - split.length(), newCaption.length());
                                }
                            }
                        }
                        newCaption.append(fieldValue);
                    }
                    if (i < fieldArray.length - 1) {
                        if (StringUtils.isNotBlank(newCaption.toString()))
                            newCaption.append(split);
                        // Separator "4" formats the next field's value into the bracket after the
                        // text built so far. It sets the title and returns after at most two
                        // fields.
                        if ("4".equals(titleSplit)) {
                            String fieldNext = fieldArray[i + 1];
                            Object fieldValue;
                            if ("number".equals(fieldNext)) {
                                if ("bill".equals(formConfig.getModelType()))
                                    fieldValue = dataEntity.get("billno");
                                else
                                    fieldValue = dataEntity.get("number");
                                if (StringUtils.isBlank(fieldValue.toString()) && StringUtils.isNotBlank(newCaption.toString()))
                                    newCaption.delete(newCaption.length() - split.length(), newCaption.length());
                            } else {
                                fieldValue = dataEntity.get(fieldNext);
                                if (fieldValue instanceof OrmLocaleValue) {
                                    OrmLocaleValue localeValue = (OrmLocaleValue) fieldValue;
                                    fieldValue = localeValue.getDefaultItem();
                                    if (fieldValue == null) {
                                        fieldValue = "";
                                        if (StringUtils.isNotBlank(newCaption.toString()))
                                            newCaption.delete(newCaption.length() - split.length(), newCaption.length());
                                    }
                                }
                            }
                            String temCaption;
                            if (StringUtils.isBlank(newCaption.toString())) {
                                temCaption = fieldValue.toString();
                            } else {
                                // The text itself is no format pattern: a '%' in it stays as written.
                                String text = newCaption.toString();
                                // Here the separator is used as a format pattern. With a separator
                                // of "(%s)", text "Order(%s)" and value "SO-001" give
                                // "Order(SO-001)"; text not ending in the separator is kept
                                // unchanged.
                                temCaption = text.endsWith(split) ? text.substring(0, text.length() - split.length()) + String.format(split, fieldValue) : text;
                            }
                            // A blank result again falls back to the form config caption before
                            // the suffix is added.
                            temCaption = StringUtils.isNotBlank(temCaption) ? temCaption : formConfig.getCaption().toString();
                            if (isAddSuffix) {
                                temCaption = String.format("%1$s_%2$s", temCaption, titleSuffix);
                            }
                            this.view.setFormTitle(new LocaleString(temCaption));
                            return;
                        }
                    }
                }
                // When the loop finishes, a blank result leaves the title unchanged; otherwise the
                // suffix rule matches the single-field path.
                String temCaption = newCaption.toString();
                if (StringUtils.isBlank(temCaption))
                    return;
                if (isAddSuffix) {
                    temCaption = String.format("%1$s_%2$s", newCaption, titleSuffix);
                }
                this.view.setFormTitle(new LocaleString(temCaption));
            } catch (ORMDesignException ormDesignException) {
                this.view.setFormTitle(caption);
            }
        }
    }
}
