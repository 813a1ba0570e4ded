// Stand-in for the platform's TypesContainer: plain; only the members this project calls.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Creates instances of classes by class or by class name (no-argument constructor). */
public class TypesContainer {
	private static final Map<String, Object> SINGLETONS = new ConcurrentHashMap<>();

	public static <T> T createInstance(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create an instance of " + type.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T createInstance(String className) {
		try {
			return (T) createInstance(Class.forName(className, true, Thread.currentThread().getContextClassLoader()));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Class not found: " + className, e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getOrRegisterSingletonInstance(String className) {
		return (T) SINGLETONS.computeIfAbsent(className, TypesContainer::createInstance);
	}
}
