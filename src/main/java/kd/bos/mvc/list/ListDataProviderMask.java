package kd.bos.mvc.list;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自定义数据提供者重写方法的标识
 *
 * A custom provider (a subclass of ListDataProvider supplied by a plugin) is marked by the query
 * methods it overrides:
 * <ul>
 * <li>{@link #GET_DATA} (1): getData(int, int), it supplies the rows itself;</li>
 * <li>{@link #GET_QUERY_RESULT} (2): getQueryResult(), it supplies the row count itself;</li>
 * <li>{@link #REGISTER_PROPERTY} (4): isRegisterProperty(), it keeps to the standard query and
 * only registers extra properties on it.</li>
 * </ul>
 * ListModel treats a provider with 1 and 2 and without 4 as a custom query. ListDataProvider itself
 * and any class that is not a ListDataProvider give 0.
 */
final class ListDataProviderMask {

    static final int GET_DATA = 1;

    static final int GET_QUERY_RESULT = 2;

    static final int REGISTER_PROPERTY = 4;

    /**
     * One mask per class, computed once and shared between threads.
     */
    private static final Map<Class<?>, Integer> masks = new ConcurrentHashMap<>();

    private ListDataProviderMask() {
    }

    static int mask(Class<?> providerClass) {
        // Null and non-provider classes give 0 and are not cached.
        if (providerClass == null || !ListDataProvider.class.isAssignableFrom(providerClass)) {
            return 0;
        }
        return masks.computeIfAbsent(providerClass, ListDataProviderMask::computeMask);
    }

    private static int computeMask(Class<?> providerClass) {
        int mask = 0;
        if (isOverridden(providerClass, "getData", int.class, int.class)) {
            mask |= GET_DATA;
        }
        if (isOverridden(providerClass, "getQueryResult")) {
            mask |= GET_QUERY_RESULT;
        }
        if (isOverridden(providerClass, "isRegisterProperty")) {
            mask |= REGISTER_PROPERTY;
        }
        return mask;
    }

    /**
     * getMethod finds public methods, inherited ones included. A method declared anywhere below
     * ListDataProvider counts as overridden. A missing method counts as not overridden.
     */
    private static boolean isOverridden(Class<?> providerClass, String methodName, Class<?>... parameterTypes) {
        try {
            Method method = providerClass.getMethod(methodName, parameterTypes);
            // E.g. a subclass that overrides getData and getQueryResult gives 1 | 2 = 3.
            return method.getDeclaringClass() != ListDataProvider.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
