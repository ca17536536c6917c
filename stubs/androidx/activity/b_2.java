// Stand-in for the minified string-building helper the callers import as androidx.activity.b_2 (a library
// class under a shortened name, not served): written from the project's callers.
package androidx.activity;

public final class b_2 {
    private b_2() {
    }

    /** A builder that starts with the given text; callers append to it and take toString(). */
    public static StringBuilder a(String start) {
        return new StringBuilder(start);
    }
}
