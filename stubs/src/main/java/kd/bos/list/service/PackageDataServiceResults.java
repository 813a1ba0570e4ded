// Stand-in for the platform's PackageDataServiceResults: plain; only the members this project calls.
package kd.bos.list.service;

import java.util.HashMap;
import java.util.Map;

/** The values a column service computed for a page, by row pk. */
public class PackageDataServiceResults {
	private Map<String, Object> packageDataServiceResultMap = new HashMap<>();

	public PackageDataServiceResults() {
	}

	public PackageDataServiceResults(Map<String, Object> packageDataServiceResultMap) {
		this.packageDataServiceResultMap = packageDataServiceResultMap;
	}

	public Map<String, Object> getPackageDataServiceResultMap() {
		return packageDataServiceResultMap;
	}
}
