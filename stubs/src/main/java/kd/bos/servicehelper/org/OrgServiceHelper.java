// Stand-in for the platform's OrgServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.org;

import java.util.Map;

/** Organisation lookups: no organisation structure is kept beside the stored data, so none are found. */
public class OrgServiceHelper {

	private OrgServiceHelper() {
	}

	public static <T> Map<String, Object> getCompanyfromOrg(T org) {
		return null;
	}

	public static Map<String, Object> getOrgbyYzjorgId(String yzjorgId) {
		return null;
	}
}
