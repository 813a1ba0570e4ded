// Stand-in for the platform's ServiceFactory: plain; only the members this project calls.
package kd.bos.service;

import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/** Platform services: the first provider java.util.ServiceLoader finds for the interface (cached); null without one. */
public class ServiceFactory {

	private static final Map<Class<?>, Optional<Object>> PROVIDERS = new ConcurrentHashMap<>();

	private ServiceFactory() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> type) {
		return (T) PROVIDERS.computeIfAbsent(type, ServiceFactory::load).orElse(null);
	}

	static Optional<Object> load(Class<?> type) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = type.getClassLoader();
		}
		for (Object provider : ServiceLoader.load(type, loader)) {
			return Optional.of(provider);
		}
		return Optional.empty();
	}
}
