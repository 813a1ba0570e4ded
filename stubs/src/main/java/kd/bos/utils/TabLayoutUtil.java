// Stand-in for the platform's TabLayoutUtil: plain; only the members this project calls.
package kd.bos.utils;

/** Whether the tab layout is switched on: the system property "tablayout.enable" (off by default). */
public class TabLayoutUtil {

	private TabLayoutUtil() {
	}

	public static boolean enable() {
		return Boolean.parseBoolean(System.getProperty("tablayout.enable", "false"));
	}
}
