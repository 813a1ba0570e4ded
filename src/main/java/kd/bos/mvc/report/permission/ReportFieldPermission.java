/*
 * Applies the current user's field permission rules to a report view: unreadable fields are hidden
 * and unwritable fields are disabled. Each run first undoes the previous run, using field sets
 * cached under page-id-suffixed keys. It then fetches rules for the form's business app and entity
 * and resolves them to one rule for the current data entity. The field sets are widened to cover
 * base data property controls, applied to the view and cached for the next run.
 */
package kd.bos.mvc.report.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.service.ServiceFactory;

/**
 * 处理报表中字段的权限<br/><br/>
 * 
 */
public class ReportFieldPermission {

	/**
	 * Supplies the controls to change, plus the model's entity type, main org and data row.
	 */
	private ReportView view;

	public ReportFieldPermission(ReportView view) {
		this.view = view;
	}

	public void setFieldsControlWithPerm() {
		IPageCache cache = view.getService(IPageCache.class);
		String pageId = view.getPageId();
		// Fields hidden by an earlier run are shown again first, so a field that the new rules
		// allow does not stay hidden. The cached entry is then removed.
		if (cache.get("canNotReadFields" + pageId) != null) {
			Set<String> oldCanNotReadFields = SerializationUtils.fromJsonString(cache.get("canNotReadFields" + pageId), Set.class);
			for (String oldCanNotReadField : oldCanNotReadFields) {
				view.setVisible("FieldPermission", true, oldCanNotReadField);
			}
			cache.remove("canNotReadFields" + pageId);
		}

		// Same reset for fields disabled by an earlier run.
		if (cache.get("canNotWriteField" + pageId) != null) {
			Set<String> oldCanNotWriteFields = SerializationUtils.fromJsonString(cache.get("canNotWriteField" + pageId), Set.class);
			for (String oldCanNotWriteField : oldCanNotWriteFields) {
				view.setEnable("FieldPermission", true, oldCanNotWriteField);
			}
			cache.remove("canNotWriteField" + pageId);
		}

		long userId = RequestContext.get().getCurrUserId();
		String mainOrg = view.getModel().getDataEntityType().getMainOrg();
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		EntityType entityType = EntityMetadataCache.getDataEntityType(view.getEntityId());
		FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, ShowFormHelper.getBizAppId(view.getFormShowParameter()), entityType.getName());

		// With no rules, the earlier restrictions stay lifted and nothing new is cached.
		if (fieldControlRules == null) {
			return;
		}

		// getFieldControlRule never returns null: it gives either the rule matched to this data
		// entity or an empty default.
		FieldControlRule frule = getFieldControlRule(fieldControlRules, mainOrg);
		Set<String> lstCanNotReadFields = frule.getCanNotReadFields();
		Set<String> lstCanNotWriteFields = frule.getCanNotWriteFields();

		// Both sets are widened in place, so base data property controls tied to a restricted
		// field are restricted too.
		getBasedataPropKeyByFieldKey(lstCanNotReadFields);
		getBasedataPropKeyByFieldKey(lstCanNotWriteFields);

		for (String canNotReadField : lstCanNotReadFields) {
			view.setVisible("FieldPermission", false, canNotReadField);
		}
		for (String canNotWriteField : lstCanNotWriteFields) {
			view.setEnable("FieldPermission", false, canNotWriteField);
		}

		// Caching the applied sets lets the next call reverse exactly these changes.
		cache.put("canNotReadFields" + pageId, SerializationUtils.toJsonString(lstCanNotReadFields));
		cache.put("canNotWriteField" + pageId, SerializationUtils.toJsonString(lstCanNotWriteFields));
	}

	/**
	 * 获取控制规则
	 */
	private FieldControlRule getFieldControlRule(FieldControlRules fieldControlRules, String mainOrg) {

		MainEntityType dataEntityType = view.getModel().getDataEntityType();
		PermissionControlType permissionControlType = null == dataEntityType ? null : dataEntityType.getPermissionControlType();
		// Without an entity type or permission control type, the dimension and its data field are
		// sent as empty strings.
		String dimension = null == permissionControlType ? "" : permissionControlType.getDimension();
		String dataDimensionField = null == permissionControlType ? "" : permissionControlType.getDataDimensionField();
		DynamicObject dyn = this.view.getModel().getDataEntity();
		// The request holds only the current data entity, so the result is looked up by that
		// entity's primary key as a string.
		DynamicObjectCollection doc = new DynamicObjectCollection();
		doc.add(dyn);
		FieldControlRules2RuleReq req = new FieldControlRules2RuleReq(doc, fieldControlRules, mainOrg, dimension, dataDimensionField);

		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		PermRes<Map<String, FieldControlRule>> fieldControlRuleMapPermRes = permissionService.fieldControlRules2RuleMap(req);
		Map<String, FieldControlRule> fieldControlRuleMap = fieldControlRuleMapPermRes.getData();

		// An absent or empty map, or no entry for the key, yields a rule whose four collections
		// are all empty.
		if (null == fieldControlRuleMap || fieldControlRuleMap.isEmpty()) {
			FieldControlRule fieldControlRule = new FieldControlRule();
			fieldControlRule.setCanNotReadRuleFields(new ArrayList<>());
			fieldControlRule.setCanNotWriteRuleFields(new ArrayList<>());
			fieldControlRule.setCanNotReadFields(new HashSet<>());
			fieldControlRule.setCanNotWriteFields(new HashSet<>());

			return fieldControlRule;
		}

		FieldControlRule fieldControlRuleRes = fieldControlRuleMap.get(String.valueOf(dyn.getPkValue()));

		if (null == fieldControlRuleRes) {
			FieldControlRule fieldControlRule = new FieldControlRule();
			fieldControlRule.setCanNotReadRuleFields(new ArrayList<>());
			fieldControlRule.setCanNotWriteRuleFields(new ArrayList<>());
			fieldControlRule.setCanNotReadFields(new HashSet<>());
			fieldControlRule.setCanNotWriteFields(new HashSet<>());

			return fieldControlRule;
		}

		return fieldControlRuleRes;
	}

	@SuppressWarnings("unused")
	private long getMainOrgId(String mainOrg) {
		DynamicObject obj = this.view.getModel().getDataEntity();
		long orgId = -1L;
		Object orgObj = obj.get(mainOrg);

		if (orgObj == null) {
			return orgId;
		}

		if (orgObj instanceof DynamicObject) {
			orgId = Long.parseLong(String.valueOf(((DynamicObject) orgObj).getPkValue()));
		} else if (orgObj instanceof Long) {
			orgId = (Long) orgObj;
		}

		return orgId;
	}

	/**
	 * Rewrites a restricted-field set in place for base data property controls. A control showing
	 * property p of base data field f is added when the set holds "f.p" or f itself, and each
	 * matched "f.p" is removed afterwards. For example, {"org.name"} with a control orgname
	 * showing name of org becomes {"orgname"}.
	 */
	private void getBasedataPropKeyByFieldKey(Set<String> fields) {

		// Null or empty sets are left unchanged.
		if (fields == null || fields.isEmpty()) {
			return;
		}

		List<Control> allControls = view.getControls();
		Set<String> basedataPropSet = new HashSet<>(16);

		for (Control ctrl : allControls) {

			if (!(ctrl instanceof BasedataPropEdit)) {
				continue;
			}

			BasedataPropEdit basedataPropEdit = (BasedataPropEdit) ctrl;
			String key = basedataPropEdit.getRefBasedataProp() + "." + basedataPropEdit.getRefDisplayProp();

			if (fields.contains(key)) {
				fields.add(basedataPropEdit.getKey());
				basedataPropSet.add(key);
			}

			if (fields.contains(basedataPropEdit.getRefBasedataProp())) {
				fields.add(basedataPropEdit.getKey());
			}
		}

		// Removing after the loop lets several controls that show the same property all match.
		if (!CollectionUtils.isEmpty(basedataPropSet)) {
			fields.removeAll(basedataPropSet);
		}
	}
	
}
