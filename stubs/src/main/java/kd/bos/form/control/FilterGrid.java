// Stand-in for the platform's FilterGrid: plain; only the members this project calls.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

/** A filter grid; its state is the filter condition the user built. */
public class FilterGrid extends Control {

	public FilterGrid() {
	}

	public FilterGrid(String key) {
		super(key);
	}

	/** A filter grid's key and its filter condition. */
	public static class FilterGridState {
		private final String key;
		private final FilterCondition filterCondition;

		public FilterGridState(String key, FilterCondition filterCondition) {
			this.key = key;
			this.filterCondition = filterCondition;
		}

		public String getKey() {
			return key;
		}
	}
}
