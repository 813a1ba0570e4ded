/*
 * Collects and dispatches form rules for initialization, field changes and added rows, using the
 * base RuleContainer to run them. Per-entity rules load lazily from FormMetadataCache on first use
 * and stay cached in allEntityRules. For a changed field, getFieldDependencyRules gathers
 * field-level rules of the main entity, entry rules and bill rules that depend on that field. When
 * a header field change feeds rules sourced elsewhere, rebuildRowDataEntities replaces the event
 * rows with the whole bill. Each raise method wraps the base raise in a trace span.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.FieldRuleArgs;
import kd.bos.entity.property.IFieldRuleHandle;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.IRuleCompariseon;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.metadata.kflow.enums.RuleType;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 表单规则容器<br>
 * 分发字段改变和数据包改变事件
 */
@SdkPublic
public class FormRuleContainer extends RuleContainer<FormRuleExecuteContext> {
	
	/**
	 * Trace type shared by the three raise spans.
	 */
	private static final String TRACE_TYPE_RULE		= "formrule";
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	
	/**
	 * Source of the model, form id, rule count and bill status.
	 */
	private IFormView view;
	
	/**
	 * Null until getAllEntityRules first runs; after that it is never reloaded.
	 */
	private Map<String, List<AbstractRule>> allEntityRules;
	
	public FormRuleContainer( IFormView view) {
		super();
		this.view = view;
	}
	
	@Override
	protected IDataModel getModel() {
		// Without a view, the model comes from the base container.
		return this.view != null ? this.view.getModel() : super.getModel();
	}
	
	/**
	 * When the form config reports no rules, an empty map is cached and the metadata cache is
	 * never queried.
	 */
	protected Map<String, List<AbstractRule>> getAllEntityRules() {
		if (allEntityRules == null) {
			allEntityRules = new HashMap<>();
			if (view.getFormShowParameter().getFormConfig().getRuleCount() > 0) {
				allEntityRules = FormMetadataCache.getAllEntityRules(view.getFormShowParameter().getFormId());
			}
		}
		
		return allEntityRules;
	}

	/**
	 * Returns field-level rules of every main-entity field that depend on the raised field, entry
	 * rules filtered for the raised field's parent entity, and business rules that depend on it.
	 * Kernel flow rules are included unconditionally. Non-BR entries in the cached rules are
	 * skipped, and the same rule can be added more than once.
	 */
	protected List<AbstractRule> getFieldDependencyRules(IDataEntityProperty raiseProperty,
			RaiseEventType raiseEventType) {
		
		List<AbstractRule> rules = getAllRules(null, null);
		//SUB...-->ENTRY-->MAIN
		IDataEntityType dataEntityType = raiseProperty.getParent();
		// Climbs from the field's entity up to the main entity. If none is found, dataEntityType
		// ends null and only the bill rules below are considered.
		while (dataEntityType != null) {
			if (dataEntityType instanceof MainEntityType) {
				break;
			}
			else {
				dataEntityType = dataEntityType.getParent();
			}
		}
		
		List<AbstractRule> fieldRules = new ArrayList<>();
		if (dataEntityType != null) {
			// The form's status as text, or an empty string when there is no view or status,
			// passed to field rules.
			String billStatus = (view != null && view.getFormShowParameter().getStatus() != null
					? view.getFormShowParameter().getStatus().toString()
					: "");
			//main fields
			Map<String, IDataEntityProperty> fieldsMap = ((MainEntityType)dataEntityType).getAllFields();
			for (Map.Entry<String, IDataEntityProperty> fieldEntry : fieldsMap.entrySet()) {
				IDataEntityProperty property = fieldEntry.getValue();
				FieldRuleArgs args = new FieldRuleArgs(property.getParent().getName(), property, raiseEventType, billStatus);
				if (property instanceof IFieldRuleHandle) {
					List<AbstractRule> propertyRules = ((IFieldRuleHandle)property).getFieldRules(args);
					for (AbstractRule abstractRule : propertyRules) {
						if (abstractRule.getDepFldSet().contains(raiseProperty.getName())) {
							fieldRules.add(abstractRule);
						}
					}
				}
			}

			//entities
			Map<String, EntityType> allEntities = ((MainEntityType)dataEntityType).getAllEntities();
			for (Map.Entry<String, EntityType> entityTypeEntry : allEntities.entrySet()) {
				EntityType entityType = entityTypeEntry.getValue();
				if (entityType instanceof EntryType) {
					EntryType entryType = (EntryType)entityType;
   					// Entry rules are requested for the raised field's own parent entity name.
   					List<AbstractRule> entryRules = entryType.getEntryNotMustInputRules(raiseProperty.getParent().getName());
   					for (AbstractRule entryRule : entryRules) {
   						if (entryRule.getDepFldSet().contains(raiseProperty.getName())) {
   							fieldRules.add(entryRule);
						   }
					}
				}
			}
			 
		}
		
		//bills
		for (AbstractRule abstractRule : rules) {
			if (abstractRule instanceof BR) {
				String ruleType = ((BR)abstractRule).getRuleType();
				// Kernel flow rules run on every field change, whatever their dependency set.
				if(RuleType.KFlowRule.name().equals(ruleType)) {
					fieldRules.add(abstractRule);
					continue;
				}
				if (abstractRule.getDepFldSet().contains(raiseProperty.getName())) {
					fieldRules.add(abstractRule);
				}
			}
		}

		return fieldRules;
	}

	/**
	 * Returns every field rule of the entity's fields without dependency filtering: all fields for
	 * the main entity, the entry's own fields for an entry, and an empty list for other types.
	 */
	protected List<AbstractRule> getFieldDependencyRulesByEntityType(IDataEntityType entity, RaiseEventType raiseEventType) {
		List<AbstractRule> fieldRules = new ArrayList<>();
		Map<String, IDataEntityProperty> fieldsMap = new HashMap<String, IDataEntityProperty>(1);
		if (entity instanceof MainEntityType)
			fieldsMap = ((MainEntityType)entity).getAllFields();
		else if (entity instanceof EntryType)
			fieldsMap = ((EntryType)entity).getFields();
		
		if (!CollectionUtils.isEmpty(fieldsMap)) {
			String billStatus = (view != null && view.getFormShowParameter().getStatus() != null
					? view.getFormShowParameter().getStatus().toString()
					: "");
			for (Map.Entry<String, IDataEntityProperty> fieldEntry : fieldsMap.entrySet()) {
				IDataEntityProperty property = fieldEntry.getValue();
				FieldRuleArgs args = new FieldRuleArgs(property.getParent().getName(), property, raiseEventType, billStatus);
				if (property instanceof IFieldRuleHandle) {
					fieldRules.addAll(((IFieldRuleHandle)property).getFieldRules(args));
				}
			}
		}
		
		return fieldRules;
	}
	
	
	/**
	 * Flattens the cached per-entity rule lists into one new list.
	 */
	private List<AbstractRule> getAllRules(IDataEntityType entityType, RaiseEventType raiseEventType){
		Map<String, List<AbstractRule>> allRules = getAllEntityRules();
		List<AbstractRule> rules = new ArrayList<>();
		
		for (List<AbstractRule> entityRules : allRules.values()) {
			rules.addAll(entityRules);
		}
		
		return rules;
	}
	
	/**
	 * Rules cached under the entity's name, or an empty list when there are none.
	 */
	protected List<AbstractRule> getEntityDependencyRules(IDataEntityType entity, RaiseEventType raiseEventType) {
		Map<String, List<AbstractRule>> allRules = getAllEntityRules();
		List<AbstractRule> rules = allRules.get(entity.getName());
		if (rules == null) 	rules = new ArrayList<>();
		
		return rules;
	}
	
	/**
	 * Rules of descendant entities: none for a sub-entry; for an entry under the main entity, the
	 * entities whose parent name matches it; for the main entity, every entity except itself.
	 */
	protected List<AbstractRule> getChildEntityDependencyRules(IDataEntityType entity,
			RaiseEventType raiseEventType) {
		List<AbstractRule> rules = new ArrayList<>();
		if (entity instanceof SubEntryType) {
			return rules;
		}
		else if (entity instanceof EntryType && entity.getParent() instanceof MainEntityType) {
			MainEntityType mainType = (MainEntityType) entity.getParent();
			for (IDataEntityType entitytype : mainType.getAllEntities().values()) {
				if (entitytype != null && entitytype.getParent() != null
						&& StringUtils.equals(entitytype.getParent().getName(), entity.getName())) {
					rules.addAll(getEntityDependencyRules(entitytype, raiseEventType));
				}
			}
		}
		else if (entity instanceof MainEntityType) {
			MainEntityType mainType = (MainEntityType) entity;
			for (IDataEntityType entityType : mainType.getAllEntities().values()) {
				if (entityType != null && !StringUtils.equals(entityType.getName(), entity.getName())) {
					rules.addAll(getEntityDependencyRules(entityType, raiseEventType));
				}
			}
		}
		return rules;
	}
	
	/**
	 * No comparison is supplied, so the base container gets null here.
	 */
	protected IRuleCompariseon getRuleComparison() {
		return null;
	}
	
	@Override
	protected List<RowDataEntity> rebuildRowDataEntities(RaiseEventType raiseEventType, List<AbstractRule> rules,
			IDataEntityType eventTable, List<RowDataEntity> eventDataEntities) {

		// 主实体字段变化且存在来源不是主实体的规则时，按整单数据重新执行
		boolean reloadEntryRows = false;
		// Only a header field change can trigger this; one rule sourced outside the header is
		// enough.
		if (raiseEventType == RaiseEventType.FieldChanged && eventTable instanceof MainEntityType) {
			for (AbstractRule rule : rules) {
				if (!StringUtils.equals(eventTable.getName(), rule.getSource())) {
					reloadEntryRows = true;
					break;
				}
			}
		}

		if (reloadEntryRows) {
			// The whole bill becomes a single row at index 0, e.g. a header change feeding an
			// entry-sourced rule runs that rule against the full bill instead of one row.
			DynamicObject billObj = view.getModel().getDataEntity(true);
			List<RowDataEntity> list = new ArrayList<>();
			list.add(new RowDataEntity(0, billObj));
			return list;
		}
		return super.rebuildRowDataEntities(raiseEventType, rules, eventTable, eventDataEntities);
	}

	public void raiseInitialized(IDataEntityType dataEntityType, List<RowDataEntity> dataEntities,
			FormRuleExecuteContext executeContext) {
		
		try (EntityTraceSpan span = EntityTracer.create(TRACE_TYPE_RULE, "FormRuleContainer.raiseInitialized")) {
			// Initialized events are keyed by entity type, unlike field changes, which are keyed
			// by the changed property.
			RaiseEventSource s = new RaiseEventSource(RaiseEventType.Initialized, dataEntities, dataEntityType);
			super.raise(s, executeContext);
		}
	}

	public void raiseDataChanged(IDataEntityProperty property, List<RowDataEntity> dataEntities,
			FormRuleExecuteContext executeContext) {
		
		try (EntityTraceSpan span = EntityTracer.create(TRACE_TYPE_RULE, "FormRuleContainer.raiseDataChanged")) {
			RaiseEventSource s = new RaiseEventSource(RaiseEventType.FieldChanged, dataEntities, property);
			super.raise(s, executeContext);
		}
	}

	public 	void raiseItemAdded(IDataEntityType dataEntityType, List<RowDataEntity> dataEntities,
			FormRuleExecuteContext executeContext){

		try (EntityTraceSpan span = EntityTracer.create(TRACE_TYPE_RULE, "FormRuleContainer.raiseItemAdded")) {
			// Added rows are raised against their entity type, so entity-level rules of that type
			// apply.
			RaiseEventSource s = new RaiseEventSource(RaiseEventType.ItemAdded, dataEntities, dataEntityType);
			super.raise(s, executeContext);
		}
	}
}
