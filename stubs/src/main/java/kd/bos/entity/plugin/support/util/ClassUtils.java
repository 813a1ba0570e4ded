// Stand-in for the platform's ClassUtils: plain; only the members this project calls.
package kd.bos.entity.plugin.support.util;

public class ClassUtils {

	private ClassUtils() {
	}

	public static Class<?> forName(String className, ClassLoader classLoader) throws ClassNotFoundException {
		return Class.forName(className, true, classLoader);
	}
}
