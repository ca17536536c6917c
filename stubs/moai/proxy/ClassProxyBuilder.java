// Stand-in for the moai framework's ClassProxyBuilder (the maker's, not served): written from the project's callers.
package moai.proxy;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes proxies of classes with the generated subclasses moai.proxy.&lt;Name&gt;_proxy: every
 * overridable method of such a class hands its call to a handler with an index into a method
 * table (sorted by name, code-point order), and keeps the original reachable as
 * {@code super$<name>$<return type>}. {@link #callSuper} runs that original.
 */
public final class ClassProxyBuilder {
    private static final Map<Class<?>, Method[]> sTables = new ConcurrentHashMap<Class<?>, Method[]>();

    private ClassProxyBuilder() {
    }

    /** The generated proxy class of cls, or null. */
    public static Class<?> proxyClassOf(Class<?> cls) {
        String name = "moai.proxy." + cls.getSimpleName() + "_proxy";
        try {
            Class<?> proxy = Class.forName(name, true, cls.getClassLoader() != null ? cls.getClassLoader()
                    : ClassProxyBuilder.class.getClassLoader());
            return cls.isAssignableFrom(proxy) ? proxy : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A new proxy of the class (its generated subclass) whose calls go to the handler. */
    @SuppressWarnings("unchecked")
    public static <T> T build(Class<T> cls, InvocationHandler handler) {
        Class<?> proxyClass = proxyClassOf(cls);
        if (proxyClass == null) {
            throw new IllegalArgumentException("no generated proxy for " + cls.getName());
        }
        try {
            Method[] table = table(proxyClass);
            Field methods = proxyClass.getDeclaredField("$__methodArray");
            methods.setAccessible(true);
            if (methods.get(null) == null) {
                methods.set(null, table);
            }
            java.lang.reflect.Constructor<?> ctor = proxyClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object proxy = ctor.newInstance();
            setHandler(proxy, handler);
            return (T) proxy;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot build proxy of " + cls.getName(), e);
        }
    }

    static void setHandler(Object proxy, InvocationHandler handler) throws ReflectiveOperationException {
        Field field = proxy.getClass().getDeclaredField("$__handler");
        field.setAccessible(true);
        field.set(proxy, handler);
    }

    static InvocationHandler handlerOf(Object proxy) {
        if (proxy == null) {
            return null;
        }
        if (Proxy.isProxyClass(proxy.getClass())) {
            return Proxy.getInvocationHandler(proxy);
        }
        try {
            Field field = proxy.getClass().getDeclaredField("$__handler");
            field.setAccessible(true);
            return (InvocationHandler) field.get(proxy);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The method table of a generated proxy class: the methods it overrides, as declared by the
     * proxied class, sorted by name and then by parameter types.
     */
    static Method[] table(Class<?> proxyClass) {
        Method[] table = sTables.get(proxyClass);
        if (table != null) {
            return table;
        }
        List<Method> list = new ArrayList<Method>();
        for (Method m : proxyClass.getDeclaredMethods()) {
            if (m.isBridge() || m.isSynthetic() || Modifier.isStatic(m.getModifiers())
                    || m.getName().startsWith("super$") || Modifier.isPrivate(m.getModifiers())) {
                continue;
            }
            list.add(superMethod(proxyClass.getSuperclass(), m));
        }
        Collections.sort(list, new Comparator<Method>() {
            @Override
            public int compare(Method a, Method b) {
                int c = a.getName().compareTo(b.getName());
                return c != 0 ? c : params(a).compareTo(params(b));
            }
        });
        table = list.toArray(new Method[0]);
        sTables.put(proxyClass, table);
        return table;
    }

    private static String params(Method m) {
        StringBuilder sb = new StringBuilder();
        for (Class<?> p : m.getParameterTypes()) {
            sb.append(p.getName()).append(',');
        }
        return sb.toString();
    }

    private static Method superMethod(Class<?> start, Method m) {
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException ignored) {
                // further up
            }
        }
        for (Class<?> i : Reflections.getAllInterfaces(start)) {
            try {
                return i.getDeclaredMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException ignored) {
                // next
            }
        }
        return m;
    }

    /** Runs the proxied class's own code of the method on the proxy. */
    public static Object callSuper(Object proxy, Method method, Object... args) throws Throwable {
        Object[] callArgs = args == null ? new Object[0] : args;
        if (Proxy.isProxyClass(proxy.getClass())) {
            return callDefault(proxy, method, callArgs);
        }
        String prefix = "super$" + method.getName() + "$";
        for (Class<?> c = proxy.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().startsWith(prefix) && Arrays.equals(m.getParameterTypes(), method.getParameterTypes())) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(proxy, callArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() != null ? e.getCause() : e;
                    }
                }
            }
        }
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == callArgs[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                default:
                    break;
            }
        }
        throw new UnsupportedOperationException("no super method for " + method);
    }

    /** The interface's default code of the method, or the type's empty value when it has none. */
    static Object callDefault(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return method.getDeclaringClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        if (method.isDefault()) {
            try {
                Method invokeDefault = InvocationHandler.class.getMethod("invokeDefault", Object.class, Method.class, Object[].class);
                return invokeDefault.invoke(null, proxy, method, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() != null ? e.getCause() : e;
            } catch (NoSuchMethodException ignored) {
                // an old runtime: fall through to the Kotlin form below
            }
        }
        // Kotlin interfaces compiled without JVM defaults keep bodies in Iface$DefaultImpls
        try {
            Class<?> impls = Class.forName(method.getDeclaringClass().getName() + "$DefaultImpls", true,
                    method.getDeclaringClass().getClassLoader());
            Class<?>[] types = new Class<?>[method.getParameterTypes().length + 1];
            types[0] = method.getDeclaringClass();
            System.arraycopy(method.getParameterTypes(), 0, types, 1, method.getParameterTypes().length);
            Method body = impls.getMethod(method.getName(), types);
            Object[] withThis = new Object[args.length + 1];
            withThis[0] = proxy;
            System.arraycopy(args, 0, withThis, 1, args.length);
            try {
                return body.invoke(null, withThis);
            } catch (InvocationTargetException e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            return Reflections.emptyValue(method.getReturnType());
        }
    }
}
