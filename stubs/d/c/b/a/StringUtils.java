// Stand-in for a string helper under the minified name the callers use (d.c.b.a.StringUtils; no served
// library holds it under this name): written from the project's callers (moai.core.utilities
// NativeSafeLoader, CpuArch). isEmpty(s): true for null or "".
package d.c.b.a;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
