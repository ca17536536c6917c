// Stand-in for the native loader's string/file helper under the minified name the callers use
// (d.a.a.a.StrUtils; no served library holds it): written from the project's callers
// (moai.core.utilities.NativeSafeLoader). join(parts...) glues the parts into one text, no separator
// (callers pass File.separator themselves); exists(path) tells whether a file stands at the path.
package d.a.a.a;

import java.io.File;

public final class StrUtils {
    private StrUtils() {
    }

    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part != null) {
                    sb.append(part);
                }
            }
        }
        return sb.toString();
    }

    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
