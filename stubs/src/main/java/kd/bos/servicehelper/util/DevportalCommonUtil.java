// Stand-in for the platform's DevportalCommonUtil: plain; only the members this project calls.
package kd.bos.servicehelper.util;

/** Development platform options: system properties named "devportal.<option>". */
public class DevportalCommonUtil {

	private DevportalCommonUtil() {
	}

	public static Object option(String name) {
		return System.getProperty("devportal." + name);
	}
}
