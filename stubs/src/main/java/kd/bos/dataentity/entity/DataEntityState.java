// Stand-in for the platform's DataEntityState: plain; only the members this project calls.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** State of a data entity: loaded from the database or new, changed properties, entry paging. */
public class DataEntityState implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean fromDatabase;
	private boolean pushChanged;
	private final Set<String> changedProperties = new LinkedHashSet<>();
	private final Map<String, EntryInfo> entryInfos = new HashMap<>();

	public boolean getFromDatabase() {
		return fromDatabase;
	}

	public void setFromDatabase(boolean fromDatabase) {
		this.fromDatabase = fromDatabase;
	}

	public void setPushChanged(boolean pushChanged) {
		this.pushChanged = pushChanged;
	}

	/** Names of the properties set since the entity was created or loaded (not during init). */
	public Set<String> getChangedProperties() {
		return changedProperties;
	}

	public void setChanged(String propertyName, boolean changed) {
		if (changed) {
			changedProperties.add(propertyName);
		} else {
			changedProperties.remove(propertyName);
		}
	}

	public Map<String, EntryInfo> getEntryInfos() {
		return entryInfos;
	}
}
