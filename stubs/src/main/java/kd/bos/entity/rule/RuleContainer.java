// Stand-in for the platform's RuleContainer: plain; only the members this project calls.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * Finds the rules an event raises and the rows they apply to. The base knows no rules; subclasses
 * supply them through the protected lookups. Evaluating a rule's conditions and actions needs the
 * platform's expression engine, which is not part of these stand-ins, so raise stops once the rules
 * and rows are known (see {@link #getRaisedRules()}).
 */
public class RuleContainer<T> {

	private IDataModel model;
	private final List<AbstractRule> raisedRules = new ArrayList<>();

	public RuleContainer() {
	}

	protected IDataModel getModel() {
		return model;
	}

	/** Collects the rules raised by the source (ordered by getRuleComparison when given) and their rows. */
	public void raise(RaiseEventSource source, T context) {
		RaiseEventType type = source.getRaiseEventType();
		Set<AbstractRule> rules = new LinkedHashSet<>();
		IDataEntityType eventTable = source.getEntityType();
		if (type == RaiseEventType.FieldChanged) {
			rules.addAll(getFieldDependencyRules(source.getProperty(), type));
		} else if (eventTable != null) {
			rules.addAll(getEntityDependencyRules(eventTable, type));
			rules.addAll(getChildEntityDependencyRules(eventTable, type));
			rules.addAll(getFieldDependencyRulesByEntityType(eventTable, type));
		}
		raisedRules.clear();
		if (rules.isEmpty()) {
			return;
		}
		List<AbstractRule> ordered = new ArrayList<>(rules);
		IRuleCompariseon comparison = getRuleComparison();
		if (comparison != null) {
			ordered.sort(comparison);
		}
		rebuildRowDataEntities(type, ordered, eventTable, source.getDataEntities());
		raisedRules.addAll(ordered);
	}

	/** The rules found by the last raise, in order. */
	public List<AbstractRule> getRaisedRules() {
		return new ArrayList<>(raisedRules);
	}

	/** The rules of every entity, by entity name; none in the base. */
	protected Map<String, List<AbstractRule>> getAllEntityRules() {
		return new HashMap<>();
	}

	protected List<AbstractRule> getFieldDependencyRules(IDataEntityProperty raiseProperty, RaiseEventType raiseEventType) {
		return new ArrayList<>();
	}

	protected List<AbstractRule> getFieldDependencyRulesByEntityType(IDataEntityType entity, RaiseEventType raiseEventType) {
		return new ArrayList<>();
	}

	protected List<AbstractRule> getEntityDependencyRules(IDataEntityType entity, RaiseEventType raiseEventType) {
		List<AbstractRule> rules = getAllEntityRules().get(entity.getName());
		return rules == null ? new ArrayList<>() : rules;
	}

	protected List<AbstractRule> getChildEntityDependencyRules(IDataEntityType entity, RaiseEventType raiseEventType) {
		return new ArrayList<>();
	}

	/** Orders the raised rules; null keeps the order they were found in. */
	protected IRuleCompariseon getRuleComparison() {
		return null;
	}

	/** The rows the rules run on; the base keeps the event's rows. */
	protected List<RowDataEntity> rebuildRowDataEntities(RaiseEventType raiseEventType, List<AbstractRule> rules,
			IDataEntityType eventTable, List<RowDataEntity> eventDataEntities) {
		return eventDataEntities;
	}
}
