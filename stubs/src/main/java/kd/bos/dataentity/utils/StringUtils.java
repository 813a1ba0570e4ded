// Stand-in for the platform's StringUtils: plain; only the members this project calls.
package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

/** String tests; blank means null or only white space (a value is tested by its text). */
public class StringUtils {

	public static boolean isBlank(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(Object value) {
		return !isBlank(value);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean startsWithIgnoreCase(String value, String prefix) {
		if (value == null || prefix == null) {
			return value == null && prefix == null;
		}
		return value.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** Splits at any of the separator characters, dropping empty parts; null gives null. */
	public static String[] split(String value, String separatorChars) {
		if (value == null) {
			return null;
		}
		List<String> parts = new ArrayList<>();
		StringTokenizer st = new StringTokenizer(value, separatorChars == null ? " \t\n\r\f" : separatorChars);
		while (st.hasMoreTokens()) {
			parts.add(st.nextToken());
		}
		return parts.toArray(new String[0]);
	}
}
