// Stand-in for a minified helper of Guava (served, but the callers use its minified name d.c.b.a.m,
// which no served jar holds): m.a(String) tells whether a string is null or empty
// (Strings.isNullOrEmpty); m.a(object) fails with NullPointerException for null and gives the object back
// (Preconditions.checkNotNull); m.a(boolean, message) and m.b(boolean, message) fail with
// IllegalArgumentException / IllegalStateException when the condition is false
// (Preconditions.checkArgument / checkState).
package d.c.b.a;

public final class m {
    private m() {
    }

    public static boolean a(String s) {
        return s == null || s.isEmpty();
    }

    /** The reference itself; NullPointerException when it is null (Preconditions.checkNotNull). */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void a(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static void b(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
