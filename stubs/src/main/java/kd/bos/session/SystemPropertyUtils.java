// Stand-in for the platform's SystemPropertyUtils: plain; only the members this project calls.
package kd.bos.session;

public class SystemPropertyUtils {

	private SystemPropertyUtils() {
	}

	/** The tenant's value of a system property: "key.tenantId" if set, else "key". */
	public static String getProptyByTenant(String key, String tenantId) {
		String value = tenantId == null ? null : System.getProperty(key + "." + tenantId);
		return value != null ? value : System.getProperty(key);
	}
}
