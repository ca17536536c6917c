// Stand-in for a Kotlin text helper under the minified name the callers use (kotlin.y.a; the served stdlib
// holds it as StringsKt.isBlank): a.c(text) is true when the text is empty or only whitespace. Written from
// the project's callers, which skip a record or a request for such an id.
package kotlin.y;

public final class a {
    private a() {
    }

    /** True when [text] has no character other than whitespace, as StringsKt.isBlank. */
    public static boolean c(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }
}
