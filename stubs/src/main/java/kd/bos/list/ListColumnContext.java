// Stand-in for the platform's ListColumnContext: plain; only the members this project calls.
package kd.bos.list;

import java.util.HashSet;
import java.util.Set;

/** What a list column needs to decide its visibility: fields the user may not read, black-listed fields, single-org mode. */
public class ListColumnContext {
	private final Set<String> canNotReadFields;
	private final Set<String> blackFields;
	private final boolean singleOrgMode;

	public ListColumnContext(Set<String> canNotReadFields, Set<String> blackFields, boolean singleOrgMode) {
		this.canNotReadFields = canNotReadFields == null ? new HashSet<>() : canNotReadFields;
		this.blackFields = blackFields == null ? new HashSet<>() : blackFields;
		this.singleOrgMode = singleOrgMode;
	}

	public Set<String> getCanNotReadFields() {
		return canNotReadFields;
	}

	public Set<String> getBlackFields() {
		return blackFields;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}
}
