// Stand-in for the platform's FilterControlContext: plain; only the members this project calls.
package kd.bos.list;

import java.io.Serializable;

/** The state the filter container shares with its list: whether a search click rebinds the list. */
public class FilterControlContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean triggerSearch = true;

	public boolean isTriggerSearch() {
		return triggerSearch;
	}

	public void setTriggerSearch(boolean triggerSearch) {
		this.triggerSearch = triggerSearch;
	}
}
