// Stand-in for the platform's DispatchServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.service.ServiceFactory;

/**
 * Calls a platform service by name: the name maps to its interface, the provider comes from
 * {@link ServiceFactory}, and the method is found by name and argument count.
 */
public class DispatchServiceHelper {

	private static final Map<String, String> SERVICES = Map.of(
			"FormService", "kd.bos.mservice.form.FormService",
			"ReportService", "kd.bos.mservice.report.ReportService");

	private DispatchServiceHelper() {
	}

	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
		String interfaceName = SERVICES.get(serviceName);
		if (interfaceName == null) {
			throw new KDException(BosErrorCode.methodInvocation, "unknown service " + serviceName);
		}
		Class<?> type;
		try {
			type = Class.forName(interfaceName);
		} catch (ClassNotFoundException e) {
			throw new KDException(e, BosErrorCode.methodInvocation, interfaceName);
		}
		Object provider = ServiceFactory.getService(type);
		if (provider == null) {
			throw new KDException(BosErrorCode.methodInvocation, "no provider of " + interfaceName);
		}
		Object[] actual = args == null ? new Object[0] : args;
		Method method = findMethod(type, methodName, actual);
		try {
			return method.invoke(provider, actual);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new KDException(cause, BosErrorCode.methodInvocation, serviceName + "." + methodName);
		} catch (IllegalAccessException e) {
			throw new KDException(e, BosErrorCode.methodInvocation, serviceName + "." + methodName);
		}
	}

	private static Method findMethod(Class<?> type, String name, Object[] args) {
		Method candidate = null;
		for (Method m : type.getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
				continue;
			}
			Class<?>[] parameterTypes = m.getParameterTypes();
			boolean fits = true;
			for (int i = 0; i < args.length; i++) {
				if (args[i] != null && !wrap(parameterTypes[i]).isInstance(args[i])) {
					fits = false;
					break;
				}
			}
			if (fits) {
				return m;
			}
			candidate = m;
		}
		if (candidate == null) {
			throw new KDException(BosErrorCode.methodInvocation, type.getName() + "." + name + "/" + args.length);
		}
		return candidate;
	}

	private static Class<?> wrap(Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		if (c == int.class) {
			return Integer.class;
		}
		if (c == long.class) {
			return Long.class;
		}
		if (c == boolean.class) {
			return Boolean.class;
		}
		if (c == double.class) {
			return Double.class;
		}
		if (c == float.class) {
			return Float.class;
		}
		if (c == short.class) {
			return Short.class;
		}
		if (c == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}
}
