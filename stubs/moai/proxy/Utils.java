// Stand-in for the moai framework's proxy Utils (the maker's, not served): written from the project's callers (the generated *_proxy classes).
package moai.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** The call every generated proxy method makes: hands the call to the proxy's handler. */
public final class Utils {
    private Utils() {
    }

    public static Object invoke(int index, Object[] args, Object proxy, Method[] methods, InvocationHandler handler) {
        if (handler == null || methods == null) {
            throw new IllegalStateException("proxy " + proxy.getClass().getName() + " has no handler");
        }
        try {
            return handler.invoke(proxy, methods[index], args);
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException("Undefined exception thrown while proxy method invoking.", t);
        }
    }
}
