// Stand-in for Guava's Ints under the minified name the callers use (d.c.b.e = com.google.common.primitives;
// Guava is served, but not under these member names): a_5(s) and a(s) = tryParse, a(sep, ints) = join.
package d.c.b.e;

import com.google.common.primitives.Ints;

public final class a {
    private a() {
    }

    /** The decimal int in the string, or null when it is not one. */
    public static Integer a_5(String string) {
        return string == null ? null : Ints.tryParse(string);
    }

    public static Integer a(String string) {
        return a_5(string);
    }

    public static String a(String separator, int... array) {
        return Ints.join(separator, array);
    }
}
