// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.android.sdk.utils;

import java.lang.reflect.Method;

/** Reflection that answers null instead of throwing. */
public final class ReflectUtil {
    private ReflectUtil() {
    }

    public static Method getDeclaredMethodSafely(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            Method m = cls.getDeclaredMethod(name, parameterTypes);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }

    public static Object invokeMethodSafely(Method method, Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(receiver, args);
        } catch (Throwable t) {
            return null;
        }
    }
}
