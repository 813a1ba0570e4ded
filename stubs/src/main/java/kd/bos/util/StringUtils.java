// Stand-in for the platform's StringUtils: plain; only the members this project calls.
package kd.bos.util;

public class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
