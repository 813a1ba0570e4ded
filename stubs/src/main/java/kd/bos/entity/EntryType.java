// Stand-in for the platform's EntryType: plain; only the members this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.rule.AbstractRule;

/** An entry (rows) of a bill; its name is the key of the entry property that holds the rows. */
public class EntryType extends EntityType {

	private static final long serialVersionUID = 1L;

	private List<AbstractRule> entryNotMustInputRules = new ArrayList<>();

	public EntryType() {
	}

	public EntryType(String name) {
		super(name);
	}

	/** The fields of this entry by name (entries below it excluded). */
	public Map<String, IDataEntityProperty> getFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		for (IDataEntityProperty p : getProperties()) {
			if (!isEntry(p)) {
				fields.put(p.getName(), p);
			}
		}
		return fields;
	}

	/** The rules deciding when a row counts as filled, for changes in the named entity (rules with no source apply to all). */
	public List<AbstractRule> getEntryNotMustInputRules(String entityName) {
		List<AbstractRule> rules = new ArrayList<>();
		for (AbstractRule rule : entryNotMustInputRules) {
			if (rule.getSource() == null || rule.getSource().equals(entityName)) {
				rules.add(rule);
			}
		}
		return rules;
	}
}
