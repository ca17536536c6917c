// Stand-in for a Kotlin collections helper under the minified name the callers use (kotlin.p.e_2;
// the served stdlib holds these as CollectionsKt members): each hands on to the stdlib. Written from the
// project's callers.
package kotlin.p;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class e_2 {
    private e_2() {
    }

    /** b(list, index): the element at index, or null when index is outside the list (CollectionsKt.getOrNull). */
    public static <T> T b(List<? extends T> list, int index) {
        return CollectionsKt.getOrNull(list, index);
    }

    /**
     * c(list): the first element, or null for an empty list (CollectionsKt.firstOrNull); e.g. the
     * head of a download queue, the one being downloaded.
     */
    public static <T> T c(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    /** d(elements): a new mutable list holding the elements in order (CollectionsKt.mutableListOf). */
    @SafeVarargs
    public static <T> List<T> d(T... elements) {
        return CollectionsKt.mutableListOf(elements);
    }

    /** h(iterable): a list holding the elements in order (CollectionsKt.toList), e.g. a view's rows. */
    public static <T> List<T> h(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }
}
