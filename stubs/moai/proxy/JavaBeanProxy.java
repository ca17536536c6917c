// Stand-in for the moai framework's JavaBeanProxy (the maker's, not served): written from the project's callers.
package moai.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Beans that remember which properties were set: {@link #create} makes an object of the class
 * (through its generated proxy) that behaves as the class does, and {@link #has} tells whether a
 * property's setter was called on it (so only set properties are sent).
 */
public final class JavaBeanProxy {
    private JavaBeanProxy() {
    }

    static final class BeanHandler implements InvocationHandler {
        final Set<String> mSet = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.length() > 3 && name.startsWith("set") && args != null && args.length == 1) {
                mSet.add(decapitalize(name.substring(3)));
            }
            return ClassProxyBuilder.callSuper(proxy, method, args);
        }
    }

    static String decapitalize(String s) {
        if (s.isEmpty()) {
            return s;
        }
        if (s.length() > 1 && Character.isUpperCase(s.charAt(1)) && Character.isUpperCase(s.charAt(0))) {
            return s;
        }
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    public static <T> T create(Class<T> cls) {
        return Reflections.proxy(cls, new BeanHandler());
    }

    /** Whether the property was set on a bean made by {@link #create}. */
    public static boolean has(Object bean, String property) {
        InvocationHandler handler = ClassProxyBuilder.handlerOf(bean);
        if (!(handler instanceof BeanHandler)) {
            return false;
        }
        Set<String> set = ((BeanHandler) handler).mSet;
        return set.contains(property) || set.contains(decapitalize(property));
    }
}
