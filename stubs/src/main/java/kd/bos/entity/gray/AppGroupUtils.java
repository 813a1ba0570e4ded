// Stand-in for the platform's AppGroupUtils: plain; only the members this project calls.
package kd.bos.entity.gray;

/** Gray-release switches, read from the system properties "appgroup.gray" and "appgroup.outlog". */
public class AppGroupUtils {

	private AppGroupUtils() {
	}

	public static boolean isGrayGroup() {
		return Boolean.getBoolean("appgroup.gray");
	}

	public static boolean isOutLog() {
		return Boolean.getBoolean("appgroup.outlog");
	}
}
