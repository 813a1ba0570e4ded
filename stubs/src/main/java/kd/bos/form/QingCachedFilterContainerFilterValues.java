// Stand-in for the platform's QingCachedFilterContainerFilterValues: plain; only the members this project calls.
package kd.bos.form;

import kd.bos.filter.FilterContainerFilterValues;

/** The cached values of a filter container. */
public class QingCachedFilterContainerFilterValues extends QingCachedFilterValues {

	public QingCachedFilterContainerFilterValues(String controlKey, FilterContainerFilterValues cachedFilterValues) {
		super(controlKey, cachedFilterValues);
	}

	public FilterContainerFilterValues getCachedFilterValues() {
		return (FilterContainerFilterValues) getValue();
	}
}
