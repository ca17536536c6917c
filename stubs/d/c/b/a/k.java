// Stand-in for Guava's Joiner under the minified name the callers use (d.c.b.a = com.google.common.base;
// Guava is served, but not under these member names): k.a(separator) = Joiner.on, a() = skipNulls,
// a(parts) / a(first, second, rest...) = join. Written from the project's callers.
package d.c.b.a;

import com.google.common.base.Joiner;

public final class k {
    private final Joiner joiner;

    private k(Joiner joiner) {
        this.joiner = joiner;
    }

    public static k a(String separator) {
        return new k(Joiner.on(separator));
    }

    /** A joiner like this one that leaves out null parts. */
    public k a() {
        return new k(joiner.skipNulls());
    }

    public String a(Iterable<?> parts) {
        return joiner.join(parts);
    }

    public String a(Object[] parts) {
        return joiner.join(parts);
    }

    public String a(Object first, Object second, Object... rest) {
        return joiner.join(first, second, rest);
    }
}
