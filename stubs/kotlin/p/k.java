// Stand-in for Kotlin's EmptyList under the minified name the callers use (kotlin.p.k; the served
// stdlib keeps kotlin.collections.EmptyList internal): k.a_4 is the one shared empty, read-only list
// (EmptyList.INSTANCE, what emptyList() returns). Written from the project's callers.
package kotlin.p;

import java.util.Collections;
import java.util.List;

public final class k {
    private k() {
    }

    @SuppressWarnings("rawtypes")
    public static final List a_4 = Collections.emptyList();
}
