// Stand-in for the platform's BillParam: plain; only the members this project calls.
package kd.bos.param;

import kd.bos.entity.param.FuzzySearch;

/** The cached parameter settings of a bill. */
public class BillParam {

	private FuzzySearch fuzzySearch;

	public FuzzySearch getFuzzySearch() {
		return fuzzySearch;
	}

	public void setFuzzySearch(FuzzySearch fuzzySearch) {
		this.fuzzySearch = fuzzySearch;
	}
}
