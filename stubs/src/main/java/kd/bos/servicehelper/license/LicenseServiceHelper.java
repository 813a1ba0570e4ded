// Stand-in for the platform's LicenseServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.license;

/** The licence service refuses: there is no licence, so no licence type and no data quota. */
public class LicenseServiceHelper {

	private LicenseServiceHelper() {
	}

	/** No licence: no type. */
	public static String getLicenseType() {
		return null;
	}

	/** No licence grants a quota, so the entity's data limit counts as reached. */
	public static boolean checkEntityMaxData(String entityNumber) {
		return true;
	}
}
