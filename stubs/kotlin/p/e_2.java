// Stand-in for a Kotlin collections helper under the minified name the callers use (kotlin.p.e_2;
// the served stdlib holds it only as CollectionsKt.getOrNull): e_2.b(list, index) is the element at
// index, or null when index is outside the list. Written from the project's callers.
package kotlin.p;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class e_2 {
    private e_2() {
    }

    public static <T> T b(List<? extends T> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * c(list): the first element, or null for an empty list (CollectionsKt.firstOrNull); e.g. the
     * head of a download queue, the one being downloaded.
     */
    public static <T> T c(List<? extends T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** d(elements): a new mutable list holding the elements in order (CollectionsKt.mutableListOf). */
    @SafeVarargs
    public static <T> List<T> d(T... elements) {
        return new ArrayList<T>(Arrays.asList(elements));
    }

    /** h(iterable): a new list holding the elements in order (CollectionsKt.toList), e.g. a view's rows. */
    public static <T> List<T> h(Iterable<? extends T> iterable) {
        List<T> list = new ArrayList<T>();
        for (T element : iterable) {
            list.add(element);
        }
        return list;
    }
}
