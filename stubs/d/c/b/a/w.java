// Stand-in for a minified helper of Guava (served, but the callers use its minified name d.c.b.a.w,
// which no served jar holds): Guava's Splitter. w.a(separator) is Splitter.on, b() trimResults,
// a() omitEmptyStrings, a(text) split (an Iterable) and b(text) splitToList (a List). It hands
// each call on to com.google.common.base.Splitter.
package d.c.b.a;

import com.google.common.base.Splitter;

import java.util.List;

public final class w {
    private final Splitter splitter;

    private w(Splitter splitter) {
        this.splitter = splitter;
    }

    public static w a(String separator) {
        return new w(Splitter.on(separator));
    }

    public static w a(char separator) {
        return new w(Splitter.on(separator));
    }

    public w b() {
        return new w(splitter.trimResults());
    }

    public w a() {
        return new w(splitter.omitEmptyStrings());
    }

    public Iterable<String> a(CharSequence sequence) {
        return splitter.split(sequence);
    }

    public List<String> b(CharSequence sequence) {
        return splitter.splitToList(sequence);
    }
}
