// Stand-in for the moai framework's Reflections (the maker's, not served): written from the project's callers.
package moai.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Proxies of interfaces and classes, and objects whose methods do their default. */
public final class Reflections {
    private static final Map<Class<?>, Object> sDefaults = new ConcurrentHashMap<Class<?>, Object>();

    private Reflections() {
    }

    /**
     * An object of the type whose calls go to the handler: a java.lang.reflect.Proxy for an
     * interface, the generated moai.proxy subclass for a class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> cls, InvocationHandler handler) {
        if (cls.isInterface()) {
            return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, handler);
        }
        return ClassProxyBuilder.build(cls, handler);
    }

    /**
     * An object of the type that does the default of each method: an interface's default body (or
     * nothing, answering null/0/false), a class's own code.
     */
    @SuppressWarnings("unchecked")
    public static <T> T defaults(Class<T> cls) {
        Object obj = sDefaults.get(cls);
        if (obj == null) {
            if (cls.isInterface()) {
                obj = proxy(cls, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return ClassProxyBuilder.callDefault(proxy, method, args == null ? new Object[0] : args);
                    }
                });
            } else if (ClassProxyBuilder.proxyClassOf(cls) != null) {
                obj = proxy(cls, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (Modifier.isAbstract(method.getModifiers())) {
                            return emptyValue(method.getReturnType());
                        }
                        return ClassProxyBuilder.callSuper(proxy, method, args);
                    }
                });
            } else {
                try {
                    java.lang.reflect.Constructor<T> ctor = cls.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    obj = ctor.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot make defaults of " + cls.getName(), e);
                }
            }
            sDefaults.put(cls, obj);
        }
        return (T) obj;
    }

    public static <T> Nullable<T> nullable(Class<T> cls) {
        return new Nullable<T>(cls);
    }

    /** Every interface the type implements or extends, inherited ones included. */
    public static HashSet<Class<?>> getAllInterfaces(Class<?> cls) {
        HashSet<Class<?>> out = new HashSet<Class<?>>();
        Deque<Class<?>> todo = new ArrayDeque<Class<?>>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            todo.add(c);
        }
        while (!todo.isEmpty()) {
            Class<?> c = todo.poll();
            if (c.isInterface()) {
                out.add(c);
            }
            for (Class<?> i : c.getInterfaces()) {
                if (!out.contains(i)) {
                    todo.add(i);
                }
            }
        }
        return out;
    }

    static Object emptyValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0d;
    }
}
