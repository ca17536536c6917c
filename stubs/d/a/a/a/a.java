// Stand-in for the build's outlined string-builder helper under the minified name the callers use
// (d.a.a.a.a; no served library holds it): written from the project's callers. Only the string
// members: b(s) starts a StringBuilder with s; a(value, sb) appends value and gives the text.
package d.a.a.a;

public final class a {
    private a() {
    }

    public static StringBuilder b(String start) {
        return new StringBuilder(start);
    }

    public static String a(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }
}
