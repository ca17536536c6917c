// Stand-in for the Kotlin standard library's Pair under the minified name the callers use
// (kotlin.h_2; the served stdlib holds it only as kotlin.Pair): h_2(a, b) holds two values,
// first() gives the first and xY() the second. Written from the project's callers.
package kotlin;

public final class h_2<A, B> {
    private final A first;
    private final B second;

    public h_2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A first() {
        return first;
    }

    public B xY() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
